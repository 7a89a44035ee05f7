/*
 * Tests HttpUtils' GET and POST helpers against a ShopServer of its own, which is stopped after
 * the class. Valid SMS requests are built from captcha ids and codes read directly from that
 * server. The tests compare the text replies with the replies parsed into Result, and check that a
 * non-2xx status gives null.
 */
package com.soltafen.benefit.ygex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltafen.benefit.ygex.app.api.Result;
import com.soltafen.benefit.ygex.app.api.param.SmsCaptchaModel;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

import shop.ShopServer;

/** On the plain JVM, against a stand-in of its own; the stand-in reads every api body as JSON. */
public class HttpUtilsTest {

    /**
     * Port 0 lets the system pick a free port, and url() reports the port that was actually bound.
     */
    private static final ShopServer shop = ShopServer.start(0);
    /**
     * The server strips this 13-character prefix and takes the rest of the path as the call's
     * name.
     */
    private static final String api = shop.url() + "api/cnpcYgex.";
    private static final String JSON = HttpUtils.CONTNET_TYPE_JSON;

    @AfterClass
    public static void stop() {
        shop.stop();
    }

    private static JsonObject json(String text) {
        return new Gson().fromJson(text, JsonObject.class);
    }

    /** A body for sms.captcha with a fresh captcha and its code. */
    private static SmsCaptchaModel model(String phone) throws Exception {
        // The captcha reply carries only data.id, so the code is read from the server's own map
        // under that id.
        String id = json(HttpUtils.post(api + "captcha", JSON, "{}")).getAsJsonObject("data").get("id").getAsString();
        SmsCaptchaModel model = new SmsCaptchaModel();
        model.setPhone(phone);
        model.setCaptchaId(id);
        model.setCaptchaCode(shop.captcha(id));
        return model;
    }

    @Test
    public void getGivesTheReplyAsTextOrTyped() throws Exception {
        JsonObject reply = json(HttpUtils.get(api + "app.version"));
        assertTrue(reply.get("result").getAsBoolean());
        assertEquals(1, reply.getAsJsonObject("data").get("versionNo").getAsInt());
        assertEquals("ok", HttpUtils.get(api + "app.version", Result.class).getMessage());
    }

    @Test
    public void replyThatIsNot2xxGivesNull() throws Exception {
        // An unknown call name makes the server answer 404 with an empty body, which both the text
        // and the typed helpers turn into null.
        assertNull(HttpUtils.get(api + "no.such.call"));
        assertNull(HttpUtils.get(api + "no.such.call", Result.class));
        // The stand-in reads an api body before the call's name, so the form goes to a page path.
        assertNull(HttpUtils.post(shop.url() + "no/such/page", HttpUtils.CONTNET_TYPE_URLENCODED,
                Collections.singletonMap("phone", "13400000001")));
        assertNull(HttpUtils.post(api + "no.such.call", JSON, "{}"));
        assertNull(HttpUtils.post(api + "no.such.call", JSON, new SmsCaptchaModel(), Result.class));
    }

    @Test
    public void formPostIsSentAsAFormNotJson() throws Exception {
        // A form body cannot be read as a JSON object, so the server fails while parsing and
        // answers 200 with its error message. No SMS code is stored.
        String reply = HttpUtils.post(api + "sms.captcha", HttpUtils.CONTNET_TYPE_URLENCODED,
                Collections.singletonMap("phone", "13400000002"));
        assertEquals("请求错误", json(reply).get("message").getAsString());
        assertNull(shop.sms("13400000002"));
    }

    @Test
    public void jsonPostsSendTheirBodyAndTypeTheReply() throws Exception {
        SmsCaptchaModel model = model("13400000003");
        String text = new Gson().toJson(model);
        // A fresh captcha with its matching code lets the server accept the request and store a
        // code for the phone.
        assertTrue(json(HttpUtils.post(api + "sms.captcha", JSON, text)).get("result").getAsBoolean());
        assertNotNull(shop.sms("13400000003"));

        // The captcha is used up: the same body again is refused.
        Result<?> typed = HttpUtils.post(api + "sms.captcha", JSON, model, Result.class);
        // The server removes the captcha id before it compares codes, so the second use fails and
        // the typed reply carries its message.
        assertFalse(typed.isResult());
        assertEquals("图形验证码错误", typed.getMessage());

        // The cast selects the overload that takes an object and serialises it itself, instead of
        // the one taking a ready-made String body.
        assertTrue(json(HttpUtils.post(api + "sms.captcha", JSON, (Object) model("13400000004")))
                .get("result").getAsBoolean());
        assertNotNull(shop.sms("13400000004"));
    }
}
