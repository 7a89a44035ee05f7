/*
 * Runs the checkout screen for one order. It reads the order `sn` and `callback` from the
 * launching intent and the login session from local storage. It then fetches the payment info and,
 * in `refreshView`, shows the amounts and the usable payment methods. Choosing balance and
 * pressing pay asks the server to send an SMS, starts a 60-second lock on the pay button and opens
 * a password dialog, which reports back through `success`, `fail` or `exception`. Every way out
 * returns `sn` and `callback` to the caller: `success` uses `PaymentResultCodeSuccess` and every
 * other path uses `RESULT_CANCELED`.
 */
package com.soltafen.benefit.ygex.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.api.DefaultApiResult;
import com.soltafen.benefit.ygex.app.api.Result;
import com.soltafen.benefit.ygex.app.api.result.PaymentResult;
import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.fragment.PasswordFragment;
import com.soltafen.benefit.ygex.app.fragment.PasswordFragment_;
import com.soltafen.benefit.ygex.app.ui.UIDialogHelper;
import com.soltafen.benefit.ygex.app.ui.UITitleBar;
import com.soltafen.benefit.ygex.app.util.DecimalHelper;
import com.soltafen.benefit.ygex.app.util.LogHelper;

import java.math.BigDecimal;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

/**
 * 页面：收银台支付页面页面<br />
 * <ul>
 * <li>本页面在从支付页面返回会通过RESULT<br />
 * <ul>
 *     <li>SN：支付订单SN</li>
 *     <li>CALLBACK：支付成功页面CALLBACK</li>
 * </ul>
 * </li>
 * </ul>
 */
@EActivity(R.layout.activity_payment)
public class PaymentActivity extends AppCompatActivity implements PasswordFragment.PayStatusListener {
    public static final int PaymentRequestCode = 10001;
    /**
     * Returned only by the success dialog. Its value 1 equals `Activity.RESULT_FIRST_USER`, so it
     * differs from both `RESULT_OK` (-1) and `RESULT_CANCELED` (0).
     */
    public static final int PaymentResultCodeSuccess = 1;

    @ViewById
    UITitleBar titleBar;

    @ViewById
    TextView titleTxt;

    @ViewById
    ConstraintLayout amountLayout;

    @ViewById
    TextView amountTxt;

    @ViewById
    ConstraintLayout balanceLayout;

    @ViewById
    TextView balanceTxt;

    @ViewById
    RadioButton balanceMethodRio;

    @ViewById
    RadioButton wechatMethodRio;

    @ViewById
    RadioButton alipayMethodRio;

    @ViewById
    Button payBtn;

    /**
     * `sn` and `callback` come from the intent extras in `after()` and are echoed into every
     * result intent. `session` is read from local storage.
     */
    private String sn;
    private String session;
    private String callback;

    private DataStorageDB db;

    /**
     * Only `refreshView` assigns this, and `balancePay` reads its map. The pay button is made
     * visible only inside `refreshView`, after the assignment.
     */
    private PaymentResult paymentResult;

    /**
     * A new timer is created on each successful SMS request; `onDestroy` cancels the latest one.
     */
    private SmsCaptchaCountDown smsCaptchaCountDown;

    @AfterViews
    void after() {
        // `getStringExtra` yields null for a missing extra, and that null then flows into the
        // title text and the result intents.
        this.sn = this.getIntent().getStringExtra("sn");
        this.callback = this.getIntent().getStringExtra("callback");

        this.db = DataStorageDB.get(this);

        // The title-bar back arrow returns the same cancelled result as the hardware back key in
        // `onKeyDown`.
        this.titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("sn", PaymentActivity.this.sn);
                result.putExtra("callback", PaymentActivity.this.callback);
                PaymentActivity.this.setResult(RESULT_CANCELED, result);
                PaymentActivity.this.finish();
            }
        });

        // `setCompoundDrawables` draws with the drawable's own bounds, so each icon is given an
        // explicit square size from the dimension resources.
        int balanceImageSide = this.getResources().getDimensionPixelSize(R.dimen.paymentBalanceIcon);
        int payImageSide = this.getResources().getDimensionPixelSize(R.dimen.paymentIcon);

        Drawable balanceImage = this.getResources().getDrawable(R.mipmap.ic_wallet);
        balanceImage.setBounds(0, 0, balanceImageSide, balanceImageSide);
        this.balanceMethodRio.setCompoundDrawables(balanceImage, null, null, null);

        Drawable wechatImage = this.getResources().getDrawable(R.mipmap.ic_wechat);
        wechatImage.setBounds(0, 0, payImageSide, payImageSide);
        this.wechatMethodRio.setCompoundDrawables(wechatImage, null, null, null);

        Drawable alipayImage = this.getResources().getDrawable(R.mipmap.ic_alipay);
        alipayImage.setBounds(0, 0, payImageSide, payImageSide);
        this.alipayMethodRio.setCompoundDrawables(alipayImage, null, null, null);

        // Only the balance option leads to a server request. The Alipay and WeChat options just
        // show a not-supported alert, and with nothing checked the user is asked to pick a method.
        this.payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentActivity.this.balanceMethodRio.isChecked()) {
                    PaymentActivity.this.balancePay();
                } else if (PaymentActivity.this.alipayMethodRio.isChecked()) {
                    UIDialogHelper.alert(PaymentActivity.this, "尚不支持支付宝支付");
                } else if (PaymentActivity.this.wechatMethodRio.isChecked()) {
                    UIDialogHelper.alert(PaymentActivity.this, "尚不支持微信支付");
                } else {
                    UIDialogHelper.alert(PaymentActivity.this, "请选择支付方式");
                }
            }
        });

        // This placeholder stays until `refreshView` replaces it with the order title.
        this.titleTxt.setText("正在获取支付信息...");
        // `StringUtils.isEmpty` treats a null and an empty session alike. Either way the user sees
        // a login prompt and the screen closes as cancelled once the prompt is dismissed.
        this.session = this.db.getLocalStorageItem(Config.DOMAIN + "_session");
        if (StringUtils.isEmpty(this.session)) {
            UIDialogHelper.alert(this, "请先登录", "提示", new UIDialogHelper.Callback() {
                @Override
                public void onClick(UIDialogHelper.Event event) {
                    Intent result = new Intent();
                    result.putExtra("sn", PaymentActivity.this.sn);
                    result.putExtra("callback", PaymentActivity.this.callback);
                    PaymentActivity.this.setResult(RESULT_CANCELED, result);
                    PaymentActivity.this.finish();
                }
            });
        } else {
            ApiBook book = ApiManager.api(ApiBook.class);
            // A response with `isResult()` false shows the server message and closes as cancelled.
            // A transport error shows code 9001 and also closes.
            ApiManager.get(book.payment(this.sn, this.session), new DefaultApiResult<Result<PaymentResult>>() {
                @Override
                public void result(Result<PaymentResult> result) {
                    if (result.isResult()) {
                        PaymentActivity.this.refreshView(result.getData());
                    } else {
                        UIDialogHelper.alert(PaymentActivity.this, result.getMessage(), "出错", new UIDialogHelper.Callback() {
                            @Override
                            public void onClick(UIDialogHelper.Event event) {
                                Intent result = new Intent();
                                result.putExtra("sn", PaymentActivity.this.sn);
                                result.putExtra("callback", PaymentActivity.this.callback);
                                PaymentActivity.this.setResult(RESULT_CANCELED, result);
                                PaymentActivity.this.finish();
                            }
                        });
                    }
                }

                @Override
                public void error(Throwable e) {
                    UIDialogHelper.alert(PaymentActivity.this, "出现错误，错误代码：9001", "出错", new UIDialogHelper.Callback() {
                        @Override
                        public void onClick(UIDialogHelper.Event event) {
                            Intent result = new Intent();
                            result.putExtra("sn", PaymentActivity.this.sn);
                            result.putExtra("callback", PaymentActivity.this.callback);
                            PaymentActivity.this.setResult(RESULT_CANCELED, result);
                            PaymentActivity.this.finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted so that the caller always receives `sn` and `callback`.
        // Every other key goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent result = new Intent();
            result.putExtra("sn", this.sn);
            result.putExtra("callback", this.callback);
            this.setResult(RESULT_CANCELED, result);
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stores the fetched info, shows the total and balance, then decides which method rows to show
     * and whether the pay button appears.
     */
    private void refreshView(PaymentResult data) {
        this.paymentResult = data;
        this.titleTxt.setText("您正在支付订单" + this.sn);

        // Both amounts are formatted by `formatDecimalDot00`. The method rows below use
        // `formatDecimalInteger` instead.
        this.amountTxt.setText("¥ " + DecimalHelper.formatDecimalDot00(data.getAmount()));
        this.balanceTxt.setText("¥ " + DecimalHelper.formatDecimalDot00(data.getYktAmount()));

        this.amountLayout.setVisibility(View.VISIBLE);
        this.balanceLayout.setVisibility(View.VISIBLE);

        // With a null map no method row is touched and the pay button is not shown.
        if (data.getPaymentAmounts() != null) {
            BigDecimal yktAmount = BigDecimal.ZERO;
            boolean enableYktAmount = false;
            BigDecimal alipayAmount = BigDecimal.ZERO;
            boolean enableAlipayAmount = false;
            BigDecimal wechatAmount = BigDecimal.ZERO;
            boolean enableWechatAmount = false;

            // Only the keys "ykt", "alipay" and "wechat" matter and any other key is ignored. The
            // presence of a key enables that method whatever its value, zero included.
            for (Map.Entry<String, BigDecimal> item : data.getPaymentAmounts().entrySet()) {
                if ("ykt".equals(item.getKey())) {
                    yktAmount = item.getValue();
                    enableYktAmount = true;
                } else if ("alipay".equals(item.getKey())) {
                    alipayAmount = item.getValue();
                    enableAlipayAmount = true;
                } else if ("wechat".equals(item.getKey())) {
                    wechatAmount = item.getValue();
                    enableWechatAmount = true;
                }
            }


            boolean enable = false;
            // The install flags count as set only when the session-storage value is exactly
            // "true"; an absent value or any other string means not installed.
            boolean installAlipay = "true".equals(this.db.getSessionStorageItem("installAlipay"));
            boolean installWechat = "true".equals(this.db.getSessionStorageItem("installWechat"));
            // Example: given {ykt: 30, alipay: 70} with Alipay installed, the row offers 30 from
            // balance and then 70 by Alipay, and `enable` becomes true. If Alipay is not
            // installed, the row is still shown with a warning but leaves `enable` unchanged.
            if (enableAlipayAmount) {
                //允许支付宝支付
                if (!installAlipay) {
                    this.alipayMethodRio.setText("未安装支付宝，无法使用支付宝支付");
                } else if (enableYktAmount) {
                    this.alipayMethodRio.setText("使用余额支付" +
                            DecimalHelper.formatDecimalInteger(yktAmount) + "元，再使用支付宝支付" +
                            DecimalHelper.formatDecimalInteger(alipayAmount) + "元");
                    enable = true;
                } else {
                    this.alipayMethodRio.setText("使用支付宝支付" +
                            DecimalHelper.formatDecimalInteger(alipayAmount) + "元");
                    enable = true;
                }
                this.alipayMethodRio.setVisibility(View.VISIBLE);
            }
            // Follows the same three cases as the Alipay block, this time using the WeChat install
            // flag and amount.
            if (enableWechatAmount) {
                //允许微信支付
                if (!installWechat) {
                    this.wechatMethodRio.setText("未安装微信，无法使用微信支付");
                } else if (enableYktAmount) {
                    this.wechatMethodRio.setText("使用余额支付" +
                            DecimalHelper.formatDecimalInteger(yktAmount) + "元，再使用微信支付" +
                            DecimalHelper.formatDecimalInteger(wechatAmount) + "元");
                    enable = true;
                } else {
                    this.wechatMethodRio.setText("使用微信支付" +
                            DecimalHelper.formatDecimalInteger(wechatAmount) + "元");
                    enable = true;
                }
                this.wechatMethodRio.setVisibility(View.VISIBLE);
            }
            // The balance-only row is shown only when neither third-party key is present. In a
            // mixed split the balance share is folded into the third-party row text instead.
            if (!enableAlipayAmount && !enableWechatAmount && enableYktAmount) {
                this.balanceMethodRio.setText("使用余额支付" + DecimalHelper.formatDecimalInteger(yktAmount) + "元");
                this.balanceMethodRio.setVisibility(View.VISIBLE);
                enable = true;
            }

            // The button appears only if at least one usable method exists and the server reports
            // `isMeet()`.
            if (enable && data.isMeet()) {
                this.payBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Asks the server to send the SMS for this order. Only after a successful reply does it lock
     * the pay button and open the password dialog.
     */
    private void balancePay() {
        final ApiBook book = ApiManager.api(ApiBook.class);
        LogHelper.i("balanceSms:request sn=" + this.sn);
        ApiManager.get(book.balanceSms(this.sn, this.session), new DefaultApiResult<Result>() {
            @Override
            public void result(Result result) {
                LogHelper.i("balanceSms:result result=" + new Gson().toJson(result));
                if (result.isResult()) {
                    PaymentActivity.this.smsCaptchaCountDown = new SmsCaptchaCountDown(PaymentActivity.this.payBtn);
                    PaymentActivity.this.smsCaptchaCountDown.start();

                    FragmentManager fm = PaymentActivity.this.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Any fragment already tagged "dialog" is removed in the same transaction, so
                    // at most one password dialog is shown. Adding the transaction to the back
                    // stack lets back dismiss it.
                    Fragment prev = fm.findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    PasswordFragment passwordFragment = PasswordFragment_.builder().build();
                    passwordFragment.setSn(PaymentActivity.this.sn);
                    passwordFragment.setSession(PaymentActivity.this.session);
                    // Passes the "ykt" entry of the map fetched in `refreshView`; `Map.get` gives
                    // null when that key is absent.
                    passwordFragment.setPayAmount(PaymentActivity.this.paymentResult.getPaymentAmounts().get("ykt"));
                    passwordFragment.setPayStatusListener(PaymentActivity.this);

                    passwordFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogDefault);
                    passwordFragment.show(ft, "dialog");
                } else {
                    // On failure the screen stays open and the button stays enabled, because no
                    // countdown was started, so the user can retry.
                    UIDialogHelper.alert(PaymentActivity.this, result.getMessage(), "出错");
                }
            }

            @Override
            public void error(Throwable e) {
                UIDialogHelper.alert(PaymentActivity.this, "出现错误，错误代码：9002", "出错");
            }
        });
    }

    /**
     * This and the next two methods are `PayStatusListener` callbacks from the password dialog.
     * Each one finishes the activity only after the user dismisses its alert.
     */
    @Override
    public void success(Result result) {
        UIDialogHelper.alert(this, "支付成功", "提示", new UIDialogHelper.Callback() {
            @Override
            public void onClick(UIDialogHelper.Event event) {
                Intent intent = new Intent();
                intent.putExtra("sn", PaymentActivity.this.sn);
                intent.putExtra("callback", PaymentActivity.this.callback);
                PaymentActivity.this.setResult(PaymentResultCodeSuccess, intent);
                PaymentActivity.this.finish();
            }
        });
    }

    @Override
    public void fail(Result result) {
        UIDialogHelper.alert(this, result.getMessage(), "出错", new UIDialogHelper.Callback() {
            @Override
            public void onClick(UIDialogHelper.Event event) {
                Intent result = new Intent();
                result.putExtra("sn", PaymentActivity.this.sn);
                result.putExtra("callback", PaymentActivity.this.callback);
                PaymentActivity.this.setResult(RESULT_CANCELED, result);
                PaymentActivity.this.finish();
            }
        });
    }

    @Override
    public void exception() {
        UIDialogHelper.alert(this, "支付失败，错误代码：9004", "出错", new UIDialogHelper.Callback() {
            @Override
            public void onClick(UIDialogHelper.Event event) {
                Intent result = new Intent();
                result.putExtra("sn", PaymentActivity.this.sn);
                result.putExtra("callback", PaymentActivity.this.callback);
                PaymentActivity.this.setResult(RESULT_CANCELED, result);
                PaymentActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pay button holds this activity, so the count-down ends with it.
        if (this.smsCaptchaCountDown != null) {
            this.smsCaptchaCountDown.cancel();
        }
    }

    /**
     * Locks a button for 60 s with a label refreshed every 1 s. The constructor saves the current
     * label and disables the button at once, even before `start()`, and `onFinish` restores both.
     */
    private static class SmsCaptchaCountDown extends CountDownTimer {
        private Button btn;
        private CharSequence text;

        SmsCaptchaCountDown(Button btn) {
            super(1000 * 60, 1000);
            this.btn = btn;
            this.text = btn.getText();
            btn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division plus one keeps the count from reading 0 before `onFinish`. For
            // example, 59500 ms gives 59 + 1 = 60 seconds, and 999 ms gives 0 + 1 = 1 second.
            this.btn.setText("支付密码已发送，剩余" + (millisUntilFinished / 1000 + 1) + "秒");
        }

        @Override
        public void onFinish() {
            this.btn.setText(this.text);
            this.btn.setEnabled(true);
        }
    }

}
