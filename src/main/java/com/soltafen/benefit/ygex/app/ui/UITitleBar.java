/*
 * Builds a LinearLayout whose constructor adds the back TextView before any children from layout
 * XML are inflated, so that control is always child 0. Callers attach behaviour through
 * setBackClickListener, and other screens reach the control as getChildAt(0).
 */
package com.soltafen.benefit.ygex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar that starts with a "返回" control; the children from the layout XML follow it.
 */
public class UITitleBar extends LinearLayout {

    private TextView back;

    public UITitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 dp to pixels, rounding to nearest: at density 2.625, 31.5 + 0.5 = 32.0 gives
        // 32.
        int pad = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        back = new TextView(context);
        back.setText("返回");
        back.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(back, params);
    }

    public void setBackClickListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }
}
