/*
 * One home icon from the reply: the image address, its label and the uri tied to it, all read
 * only.
 */
package com.soltafen.benefit.ygex.app.model;

public class HomeElementIconModel {

    private String imageUrl;
    private String name;
    private String uri;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
