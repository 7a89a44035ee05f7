/*
 * Keeps a link string and, on every click of the text, starts an Intent.ACTION_VIEW for it, so the
 * system picks the activity that handles it.
 */
package com.soltafen.benefit.ygex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

/**
 * Text that opens its link in a browser when clicked.
 */
public class UILinkTextView extends AppCompatTextView implements View.OnClickListener {

    private String link;

    public UILinkTextView(Context context) {
        super(context);
        // Registers itself as its own click listener, so callers only need setLink.
        setOnClickListener(this);
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // The link is parsed at click time, so the last setLink wins.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
