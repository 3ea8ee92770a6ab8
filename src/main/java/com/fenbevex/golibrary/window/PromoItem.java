package com.fenbevex.golibrary.window;

/**
 * An app promoted in the exit dialog: title, store link, banner and logo.
 */
public class PromoItem {
    private final String title;
    private final String url;
    private final int bannerRes;
    private final int logoRes;

    public PromoItem(String title, String url, int bannerRes, int logoRes) {
        this.title = title;
        this.url = url;
        this.bannerRes = bannerRes;
        this.logoRes = logoRes;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getBannerRes() {
        return bannerRes;
    }

    public int getLogoRes() {
        return logoRes;
    }
}
