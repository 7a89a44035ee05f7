/*
 * HashMap whose getString casts, throwing for non-String values, null when missing.
 */
package com.soltafen.benefit.ygex.app.util;

import java.util.HashMap;

public class StringMap extends HashMap<String, Object> {
    public String getString(String key) {
        return (String) get(key);
    }
}
