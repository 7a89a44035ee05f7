/*
 * Writes info-level messages to Logcat under the tag Config.LOG_NAME.
 */
package com.soltafen.benefit.ygex.app.util;

import android.util.Log;

import com.soltafen.benefit.ygex.app.Config;

public class LogHelper
{
    public static void i(String message)
    {
        Log.i(Config.LOG_NAME, message);
    }
}
