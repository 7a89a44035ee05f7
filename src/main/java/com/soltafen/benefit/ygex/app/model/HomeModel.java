package com.soltafen.benefit.ygex.app.model;

import java.util.List;

/**
 * Home page response; the elements are rendered in order.
 */
public class HomeModel {

    private boolean success;
    private List<HomeElementModel> elements;

    public boolean isSuccess() {
        return success;
    }

    public List<HomeElementModel> getElements() {
        return elements;
    }
}
