package com.soltafen.benefit.ygex.app.api.param;

/**
 * JSON body for smsCaptcha: the phone, and the image captcha's id with the code typed for it.
 */
public class SmsCaptchaModel {

    private String phone;
    private String captchaId;
    private String captchaCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

}
