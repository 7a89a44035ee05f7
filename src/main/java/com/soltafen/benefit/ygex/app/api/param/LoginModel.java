package com.soltafen.benefit.ygex.app.api.param;

/**
 * JSON body for login: the phone and the SMS code sent to it.
 */
public class LoginModel {

    private String phone;
    private String smsCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

}
