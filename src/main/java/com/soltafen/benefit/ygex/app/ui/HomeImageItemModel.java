/*
 * Immutable rectangle and url. UIHomeHelper.bindImage copies each one into a UITouchImage.Focus
 * with the same argument order.
 */
package com.soltafen.benefit.ygex.app.ui;

/**
 * A clickable area of a HomeImageModel, in the image's own pixel coordinates.
 */
public class HomeImageItemModel {

    private float beginX;
    private float beginY;
    private float endX;
    private float endY;
    private String url;

    /**
     * Values are stored as given, with no check that the begin corner comes before the end corner.
     */
    public HomeImageItemModel(float beginX, float beginY, float endX, float endY, String url) {
        this.beginX = beginX;
        this.beginY = beginY;
        this.endX = endX;
        this.endY = endY;
        this.url = url;
    }

    public float getBeginX() {
        return beginX;
    }

    public float getBeginY() {
        return beginY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public String getUrl() {
        return url;
    }
}
