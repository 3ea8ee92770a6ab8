package com.fenbevex.golibrary.home.navmenu;

/**
 * One entry of the theme picker: the theme id stored as "sTheme", its name and preview image.
 */
public class ThemeItem {
    private final String id;
    private final String name;
    private final int image;

    public ThemeItem(String id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
