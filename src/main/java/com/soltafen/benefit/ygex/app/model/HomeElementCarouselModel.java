/*
 * One carousel slide from the home reply: the image address and the uri tied to it.
 */
package com.soltafen.benefit.ygex.app.model;

public class HomeElementCarouselModel {

    private String imageUrl;
    private String uri;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUri() {
        return uri;
    }
}
