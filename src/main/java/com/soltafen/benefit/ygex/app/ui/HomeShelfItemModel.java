/*
 * Immutable product card for UIHomeHelper.bindShelf: the image address, a name shown in at most
 * two lines, the price and the link.
 */
package com.soltafen.benefit.ygex.app.ui;

import java.math.BigDecimal;

public class HomeShelfItemModel {

    private String image;
    private String name;
    /**
     * bindShelf shows this price after "¥ ", formatted by DecimalHelper.formatDecimalDot00.
     */
    private BigDecimal price;
    private String link;

    public HomeShelfItemModel(String image, String name, BigDecimal price, String link) {
        this.image = image;
        this.name = name;
        this.price = price;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }
}
