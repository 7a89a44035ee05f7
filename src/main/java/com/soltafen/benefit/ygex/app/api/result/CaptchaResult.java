package com.soltafen.benefit.ygex.app.api.result;

/**
 * Image captcha: its id and the PNG as base64 text.
 */
public class CaptchaResult {

    private String id;
    private String base64;

    public String getId() {
        return id;
    }

    public String getBase64() {
        return base64;
    }

}
