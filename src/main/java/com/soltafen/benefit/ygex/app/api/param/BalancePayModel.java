/*
 * Request body for ApiBook.balancePay; PasswordFragment.pay fills it with the amount shown in the
 * dialog and the code typed into the grid.
 */
package com.soltafen.benefit.ygex.app.api.param;

import java.math.BigDecimal;

public class BalancePayModel {

    private BigDecimal payAmount;
    private String paySmsCode;

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getPaySmsCode() {
        return paySmsCode;
    }

    public void setPaySmsCode(String paySmsCode) {
        this.paySmsCode = paySmsCode;
    }

}
