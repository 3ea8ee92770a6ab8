package com.fenbevex.golibrary.lists.header;

/**
 * One counter tile of a list header: its title, its count and the list type key it opens.
 */
public class HeaderStat {
    private final String id;
    private final String title;
    private final String count;
    private final String key;

    public HeaderStat(String id, String title, String count, String key) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }
}
