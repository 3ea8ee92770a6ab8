package com.fenbevex.golibrary.home.adapter;

/**
 * One dashboard tile: its id (which list it opens), icon, title and the count it shows.
 */
public class DashboardItem {
    private final String id;
    private final int icon;
    private final String title;
    private final String value;

    public DashboardItem(String id, int icon, String title, String value) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
