/*
 * Immutable icon for UIHomeHelper.bindIcon: the image address, the label shown under the image and
 * a link. The whole object is passed to the click listener.
 */
package com.soltafen.benefit.ygex.app.ui;

public class HomeIconModel {

    private String image;
    private String name;
    private String link;

    public HomeIconModel(String image, String name, String link) {
        this.image = image;
        this.name = name;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
