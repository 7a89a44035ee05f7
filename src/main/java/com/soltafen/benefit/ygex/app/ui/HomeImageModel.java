/*
 * Mutable holder filled through setters and read by UIHomeHelper.bindImage. That method sizes the
 * view to the screen width and uses width and height only as the source ratio and as the
 * coordinate space of the items.
 */
package com.soltafen.benefit.ygex.app.ui;

import java.util.List;

/**
 * An image with clickable areas; width and height are the image's own pixel size.
 */
public class HomeImageModel {

    private String image;
    /**
     * With a width of zero the height bindImage computes is no longer a real number, so set both
     * sizes from the source image.
     */
    private float width;
    private float height;
    private List<HomeImageItemModel> items;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Set items before bindImage, which loops over the list without a null check. An empty list
     * gives an image with no clickable areas.
     */
    public List<HomeImageItemModel> getItems() {
        return items;
    }

    public void setItems(List<HomeImageItemModel> items) {
        this.items = items;
    }
}
