/*
 * Shows a titled AlertDialog with one positive button. The two shorter overloads fill in the title
 * "提示" and no callback, and all three end in the four-argument version.
 */
package com.soltafen.benefit.ygex.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple message dialogs with a single "确定" button.
 */
public class UIDialogHelper {

    public static void alert(Context context, String message) {
        alert(context, message, "提示");
    }

    public static void alert(Context context, String message, String title) {
        alert(context, message, title, null);
    }

    /**
     * The callback, if any, runs when "确定" is pressed.
     */
    public static void alert(Context context, String message, String title, final Callback callback) {
        // The dialog keeps the default cancelable setting, so dismissing it with Back closes it
        // without calling the callback.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onClick(Event.OK);
                        }
                    }
                })
                .show();
    }

    public interface Callback {
        void onClick(Event event);
    }

    // Which button was pressed.
    public enum Event {
        /**
         * This is the only value, so every callback receives OK.
         */
        OK
    }
}
