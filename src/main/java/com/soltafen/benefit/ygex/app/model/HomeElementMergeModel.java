package com.soltafen.benefit.ygex.app.model;

import java.util.List;

/**
 * One image with clickable areas; the focus coordinates are in the image's own pixel size.
 */
public class HomeElementMergeModel {

    private String imageUrl;
    private float imageWidth;
    private float imageHeight;
    private List<HomeElementMergeFocusModel> focus;

    public String getImageUrl() {
        return imageUrl;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public List<HomeElementMergeFocusModel> getFocus() {
        return focus;
    }
}
