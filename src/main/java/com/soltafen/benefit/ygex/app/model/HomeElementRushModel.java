/*
 * The "rush" home section: its name, a uri for the whole section and its product list, where each
 * product has its own uri.
 */
package com.soltafen.benefit.ygex.app.model;

import java.util.List;

public class HomeElementRushModel {

    private String name;
    private String uri;
    private List<HomeElementRushProductModel> products;

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public List<HomeElementRushProductModel> getProducts() {
        return products;
    }
}
