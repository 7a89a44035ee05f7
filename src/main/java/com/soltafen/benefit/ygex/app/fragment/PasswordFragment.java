/*
 * Shows a dialog that collects a code in a grid and submits a balance payment for one payment
 * serial. The caller must set the session, sn, amount and a PayStatusListener before showing it.
 * after() binds the grid so that a full grid triggers pay. pay shows the loading views, blocks
 * cancelling and posts balancePay. The reply reaches the listener as success or fail by
 * Result.isResult, a call error reaches it as exception, and the dialog then closes itself.
 */
package com.soltafen.benefit.ygex.app.fragment;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.soltafen.benefit.ygex.app.R;
import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.api.DefaultApiResult;
import com.soltafen.benefit.ygex.app.api.Result;
import com.soltafen.benefit.ygex.app.api.param.BalancePayModel;
import com.soltafen.benefit.ygex.app.util.DecimalHelper;
import com.soltafen.benefit.ygex.app.util.LogHelper;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_password)
public class PasswordFragment extends DialogFragment {

    @ViewById
    TextView priceLab;
    @ViewById
    GridPasswordView passwordTxt;
    @ViewById
    ImageView loadingImg;
    @ViewById
    TextView loadingLab;

    /**
     * These fields are set through the setters, not through fragment arguments, so they are lost
     * when the system recreates the fragment.
     */
    private String session;
    private String sn;
    private BigDecimal payAmount;

    /**
     * after() treats null here as a recreated instance and closes the dialog.
     */
    private PayStatusListener payStatusListener;

    public void setSession(String session) {
        this.session = session;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayStatusListener(PayStatusListener payStatusListener) {
        this.payStatusListener = payStatusListener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 对话框尺寸
        Window window = getDialog().getWindow();
        if (window != null) {
            Activity activity = getActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // The dialog takes 80% of the screen width; a 1080 px wide display gives
                // (int)(1080 * 0.8) = 864 px, with height wrapping the content.
                window.setLayout((int) (displayMetrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @AfterViews
    void after() {
        // A dialog that the system restores, after a rotation say, has lost what its caller set,
        // so it closes; the payment screen opens a new one.
        if (payStatusListener == null) {
            dismiss();
            return;
        }
        // The loading image is loaded up front so it is ready when pay makes it visible.
        Glide.with(this).load(R.mipmap.ic_loading).into(loadingImg);
        passwordTxt.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String s) {

            }

            @Override
            public void onInputFinish(String smsCode) {
                // Fires once the grid is full, so the payment starts automatically with no confirm
                // button. A refill while the loading image shows sends no second payment.
                if (loadingImg.getVisibility() != View.VISIBLE) {
                    pay(smsCode);
                }
            }
        });

        // payAmount must already be set; the formatted amount is shown after a ¥ sign.
        priceLab.setText("¥ " + DecimalHelper.formatDecimalDot00(payAmount));
    }

    private void pay(String paySmsCode) {
        // 设置
        loadingImg.setVisibility(View.VISIBLE);
        loadingLab.setVisibility(View.VISIBLE);
        // The visible loading image also acts as the in-flight flag that onInputFinish checks.
        // Blocking back and outside taps keeps the dialog up until a callback dismisses it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        ApiBook api = ApiManager.api(ApiBook.class);
        BalancePayModel body = new BalancePayModel();
        body.setPayAmount(payAmount);
        body.setPaySmsCode(paySmsCode);
        // session and SMS code are not logged
        LogHelper.i("balancePay:request sn=" + sn);

        // ApiManager.get delivers the reply to result or a failure to error. Both paths dismiss
        // the dialog, since cancelling was turned off above.
        ApiManager.get(api.balancePay(sn, session, body), new DefaultApiResult<Result>() {
            @Override
            public void result(Result result) {
                // No dialog: the fragment and the screen that the listener would tell were
                // destroyed before the reply.
                if (getDialog() == null) {
                    return;
                }
                LogHelper.i("balancePay:result result=" + new Gson().toJson(result));

                // 结果
                if (result.isResult()) {
                    // Result.isResult alone picks success or fail, so a rejected payment counts as
                    // fail, not exception.
                    payStatusListener.success(result);
                } else {
                    payStatusListener.fail(result);
                }

                // 设置
                getDialog().dismiss();
            }

            @Override
            public void error(Throwable e) {
                // The same destroyed-dialog guard as in result: with no dialog, nothing is
                // reported.
                if (getDialog() == null) {
                    return;
                }
                // exception carries no detail about the Throwable.
                payStatusListener.exception();

                // 设置
                getDialog().dismiss();
            }
        });
    }


    // ============================================================================================
    // inner
    // ============================================================================================

    public interface PayStatusListener {
        /**
         * For each submitted payment whose dialog is still alive, exactly one of these three is
         * called, right before the dialog closes.
         */
        void success(Result result);
        void fail(Result result);
        void exception();
    }

}
