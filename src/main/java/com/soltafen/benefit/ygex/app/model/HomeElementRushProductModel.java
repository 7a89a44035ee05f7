/*
 * One product in a rush section: its image address, full name, price and the uri tied to it.
 */
package com.soltafen.benefit.ygex.app.model;

import java.math.BigDecimal;

public class HomeElementRushProductModel {

    private String imageUrl;
    private String fullName;
    /**
     * BigDecimal keeps the price's decimal digits exact instead of rounding them to binary
     * floating point.
     */
    private BigDecimal price;
    private String uri;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getUri() {
        return uri;
    }
}
