package com.soltafen.benefit.ygex.app.model;

import java.util.List;

/**
 * One home page section. Only the field matching type ("carousel", "merge", "icon" or "rush") is
 * filled.
 */
public class HomeElementModel {

    private String type;
    private List<HomeElementCarouselModel> carousels;
    private HomeElementMergeModel merge;
    private List<HomeElementIconModel> icons;
    private HomeElementRushModel rush;

    public String getType() {
        return type;
    }

    public List<HomeElementCarouselModel> getCarousels() {
        return carousels;
    }

    public HomeElementMergeModel getMerge() {
        return merge;
    }

    public List<HomeElementIconModel> getIcons() {
        return icons;
    }

    public HomeElementRushModel getRush() {
        return rush;
    }
}
