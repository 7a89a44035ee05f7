/*
 * Immutable pair for UIHomeHelper.bindBanner: the image shown on a page and the url given to the
 * tap listener.
 */
package com.soltafen.benefit.ygex.app.ui;

public class HomeBannerModel {

    private String image;
    private String url;

    public HomeBannerModel(String image, String url) {
        this.image = image;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
