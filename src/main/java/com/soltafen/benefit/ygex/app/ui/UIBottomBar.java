/*
 * Lays out tabs side by side. addItem only queues Item records, and build turns each one into a
 * vertical cell with a 24dp icon above its title, sharing the width equally. Colours and text size
 * are read only inside build, so they must be set before it. Selection is fixed at build time: the
 * first tab gets its selected icon and colour, the others their normal ones, and clicks do not
 * change this.
 */
package com.soltafen.benefit.ygex.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar. Tabs are collected with addItem and laid out by build; the first tab is shown
 * selected, and tapping a tab only runs its listener.
 */
public class UIBottomBar extends LinearLayout {

    /**
     * These fields stay 0 until set, and a colour of 0 is fully transparent.
     */
    private int normalColor;
    private int selectedColor;
    private int titleSize;
    private List<Item> items = new ArrayList<Item>();

    public UIBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours are "#rrggbb" strings.
     */
    public void setTitleBeforeAndAfterColor(String normal, String selected) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and then
        // neither colour is changed.
        normalColor = Color.parseColor(normal);
        selectedColor = Color.parseColor(selected);
    }

    public void setTitleSize(int sp) {
        // Passed to TextView.setTextSize, which reads it as sp. It stays 0 until set.
        titleSize = sp;
    }

    public void addItem(OnClickListener listener, String title, int icon, int selectedIcon) {
        items.add(new Item(listener, title, icon, selectedIcon));
    }

    /**
     * Views are never removed and items are kept, so calling build a second time adds every tab
     * again.
     */
    public void build() {
        // 24dp converted to pixels and rounded: at density 3 this is 72 + 0.5 = 72.5, cast to 72.
        int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            boolean selected = i == 0;

            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(item.listener);

            ImageView icon = new ImageView(getContext());
            icon.setImageResource(selected ? item.selectedIcon : item.icon);
            tab.addView(icon, size, size);

            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextSize(titleSize);
            title.setTextColor(selected ? selectedColor : normalColor);
            tab.addView(title);

            // Width 0 with weight 1 splits the bar evenly, so four tabs each take a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private static class Item {
        OnClickListener listener;
        String title;
        int icon;
        int selectedIcon;

        Item(OnClickListener listener, String title, int icon, int selectedIcon) {
            this.listener = listener;
            this.title = title;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
        }
    }
}
