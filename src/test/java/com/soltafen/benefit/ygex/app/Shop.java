package com.soltafen.benefit.ygex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.api.param.RegisterModel;
import com.soltafen.benefit.ygex.app.api.param.SmsCaptchaModel;
import com.soltafen.benefit.ygex.app.api.result.CaptchaResult;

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

    /** Sends an SMS code to the phone through the stand-in, as the login and register screens do. */
    public static String sms(String phone) {
        ApiBook book = ApiManager.api(ApiBook.class);
        CaptchaResult captcha = book.captcha().blockingFirst().getData();
        SmsCaptchaModel model = new SmsCaptchaModel();
        model.setPhone(phone);
        model.setCaptchaId(captcha.getId());
        model.setCaptchaCode(server.captcha(captcha.getId()));
        book.smsCaptcha(model).blockingFirst();
        return server.sms(phone);
    }

    /** Registers a new member through the stand-in and returns its session. */
    public static String member(String phone) {
        RegisterModel model = new RegisterModel();
        model.setPhone(phone);
        model.setSmsCode(sms(phone));
        model.setCardCode("8888");
        return ApiManager.api(ApiBook.class).register(model).blockingFirst().getData().getSession();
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
