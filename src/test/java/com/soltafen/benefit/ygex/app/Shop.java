package com.soltafen.benefit.ygex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import shop.ShopServer;

/**
 * The shop server stand-in on loopback, with Config's URLs pointed at it, for the tests and the
 * start; until() runs the main looper while the app's replies arrive from the io threads.
 */
public class Shop {

    public static final ShopServer server = ShopServer.start(0);

    static {
        Config.API_HOST = server.url();
        Config.HOME_URL = server.homeUrl();
        Config.CATEGORY_URL = Config.API_HOST + "category";
        Config.CART_URL = Config.API_HOST + "cart";
        Config.MY_URL = Config.API_HOST + "account";
        Config.SEARCH_URL = Config.API_HOST + "search/guide";
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
