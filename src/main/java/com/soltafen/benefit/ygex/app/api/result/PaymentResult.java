/*
 * Reply data for ApiBook.payment, held as plain properties with no checks or derived values. Each
 * amount is whatever was set, and the object fields stay null until set.
 */
package com.soltafen.benefit.ygex.app.api.result;

import java.math.BigDecimal;
import java.util.Map;

public class PaymentResult {

    private String sn;
    private BigDecimal amount;
    private BigDecimal yktAmount;
    /**
     * The key set comes from whoever fills the map, and the map stays null until set.
     */
    private Map<String, BigDecimal> paymentAmounts;
    /**
     * This is a primitive, so it reads false when never set, unlike the object fields, which stay
     * null.
     */
    private boolean meet;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getYktAmount() {
        return yktAmount;
    }

    public void setYktAmount(BigDecimal yktAmount) {
        this.yktAmount = yktAmount;
    }

    public Map<String, BigDecimal> getPaymentAmounts() {
        return paymentAmounts;
    }

    public void setPaymentAmounts(Map<String, BigDecimal> paymentAmounts) {
        this.paymentAmounts = paymentAmounts;
    }

    public boolean isMeet() {
        return meet;
    }

    public void setMeet(boolean meet) {
        this.meet = meet;
    }

}
