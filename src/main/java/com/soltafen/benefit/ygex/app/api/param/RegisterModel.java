package com.soltafen.benefit.ygex.app.api.param;

/**
 * JSON body for register: the phone, the SMS code sent to it and the card number.
 */
public class RegisterModel {

    private String phone;
    private String smsCode;
    private String cardCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

}
