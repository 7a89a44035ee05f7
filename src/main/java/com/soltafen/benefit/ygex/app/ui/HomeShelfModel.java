/*
 * Mutable shelf read by bindShelf: title goes on the header, moreLink goes to the "更多" listener,
 * and items become the scrolling cards.
 */
package com.soltafen.benefit.ygex.app.ui;

import java.util.List;

public class HomeShelfModel {

    private String title;
    private String moreLink;
    private List<HomeShelfItemModel> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    /**
     * bindShelf reads items without a null check, so set it before binding. An empty list gives a
     * header with nothing below it.
     */
    public List<HomeShelfItemModel> getItems() {
        return items;
    }

    public void setItems(List<HomeShelfItemModel> items) {
        this.items = items;
    }
}
