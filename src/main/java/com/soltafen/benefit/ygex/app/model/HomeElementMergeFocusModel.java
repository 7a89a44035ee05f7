/*
 * One clickable rectangle of a merge image, from (beginX, beginY) to (endX, endY) in the image's
 * own pixels, with the uri tied to it.
 */
package com.soltafen.benefit.ygex.app.model;

public class HomeElementMergeFocusModel {

    private float beginX;
    private float beginY;
    private float endX;
    private float endY;
    private String uri;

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

    public String getUri() {
        return uri;
    }
}
