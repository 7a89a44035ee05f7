/*
 * A Crosswalk web view that returns false for the back key without passing it to the view, so that
 * key is reported unhandled and left to enclosing views or the activity.
 */
package com.soltafen.benefit.ygex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.xwalk.core.XWalkView;

public class UIWebView extends XWalkView {

    public UIWebView(Context context) {
        super(context);
    }

    public UIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
