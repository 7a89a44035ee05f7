/*
 * Drives the sign-up screen: the phone number plus the typed image captcha request an SMS code,
 * and then phone, SMS code and card number are sent to register. after() wires every click handler
 * and loads the first captcha. loadCaptcha() keeps imageCaptchaId matched to the picture on
 * screen, and the SMS request sends that id back. A successful registration stores the returned
 * session and closes with RegisterResultCodeSuccess, while the back button and the login label
 * close with RESULT_CANCELED. A two-minute count-down keeps the SMS button disabled between
 * requests.
 */
package com.soltafen.benefit.ygex.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.api.DefaultApiResult;
import com.soltafen.benefit.ygex.app.api.Result;
import com.soltafen.benefit.ygex.app.api.param.RegisterModel;
import com.soltafen.benefit.ygex.app.api.param.SmsCaptchaModel;
import com.soltafen.benefit.ygex.app.api.result.CaptchaResult;
import com.soltafen.benefit.ygex.app.api.result.SessionResult;
import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.ui.UIDialogHelper;
import com.soltafen.benefit.ygex.app.ui.UITitleBar;
import com.soltafen.benefit.ygex.app.util.LogHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends AppCompatActivity {
    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and from
     * RESULT_CANCELED (0), which the other exits set.
     */
    public final static int RegisterResultCodeSuccess = 1;//成功返回代码
    /**
     * Request code a caller can use to match this screen's result; this class never reads it.
     */
    public final static int RegisterRequestCode = 10003;//请求码

    /**
     * Opened in after(); the register reply writes the session through it.
     */
    private DataStorageDB db;

    /**
     * Id of the captcha whose picture is on screen. It is set only once that picture decodes,
     * stays null until then, and the SMS request sends it as is.
     */
    private String imageCaptchaId;

    /**
     * Latest count-down started by the SMS button, kept so onDestroy can cancel it; null until the
     * first request.
     */
    private SmsCaptchaCountDown smsCaptchaCountDown;

    @ViewById
    UITitleBar titleBar;
    @ViewById
    EditText phoneTxt;
    @ViewById
    EditText imageCaptchaTxt;
    @ViewById
    ImageView imageCaptchaImg;
    @ViewById
    EditText smsCaptchaTxt;
    @ViewById
    Button smsCaptchaBtn;
    @ViewById
    EditText cardNoTxt;
    @ViewById
    Button submitBtn;
    @ViewById
    TextView loginLab;

    @AfterViews
    void after() {
        db = DataStorageDB.get(this);

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only RegisterResultCodeSuccess marks a finished registration.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        smsCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count-down disables the button, so this check blocks a new request while one
                // is still counting down.
                if (smsCaptchaBtn.isEnabled()) {
                    // Each field is checked first for a null Editable and then for an empty
                    // string. Either case shows the same prompt and sends nothing.
                    if (phoneTxt.getText() == null) {
                        UIDialogHelper.alert(RegisterActivity.this, "请输入手机号");
                        return;
                    }
                    String phone = phoneTxt.getText().toString();
                    if (StringUtils.isEmpty(phone)) {
                        UIDialogHelper.alert(RegisterActivity.this, "请输入手机号");
                        return;
                    }

                    if (imageCaptchaTxt.getText() == null) {
                        UIDialogHelper.alert(RegisterActivity.this, "请输入图形验证码");
                        return;
                    }
                    String imageCaptcha = imageCaptchaTxt.getText().toString();
                    if (StringUtils.isEmpty(imageCaptcha)) {
                        UIDialogHelper.alert(RegisterActivity.this, "请输入图形验证码");
                        return;
                    }

                    //获取短信验证码
                    SmsCaptchaModel model = new SmsCaptchaModel();
                    model.setPhone(phone);
                    // Pairs the typed text with the id of the image the user saw, so a captcha
                    // must have loaded first.
                    model.setCaptchaId(imageCaptchaId);
                    model.setCaptchaCode(imageCaptcha);

                    ApiManager.get(ApiManager.api(ApiBook.class).smsCaptcha(model), new DefaultApiResult<Result>() {
                        @Override
                        public void result(Result result) {
                            // result() handles a reply from the server, which can still refuse and
                            // then shows its message; error() handles a failed call with a fixed
                            // code.
                            if (result.isResult()) {
                                UIDialogHelper.alert(RegisterActivity.this, "短信已发送，请注意查收");
                            } else {
                                UIDialogHelper.alert(RegisterActivity.this, result.getMessage());
                            }
                        }

                        @Override
                        public void error(Throwable throwable) {
                            UIDialogHelper.alert(RegisterActivity.this, "出现错误，错误代码：9003");
                        }
                    });

                    //倒计时
                    smsCaptchaCountDown = new SmsCaptchaCountDown(smsCaptchaBtn);
                    smsCaptchaCountDown.start();
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手机号验证
                if (phoneTxt.getText() == null) {
                    UIDialogHelper.alert(RegisterActivity.this, "请输入手机号");
                    return;
                }
                String phone = phoneTxt.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    UIDialogHelper.alert(RegisterActivity.this, "请输入手机号");
                    return;
                }

                if (smsCaptchaTxt.getText() == null) {
                    UIDialogHelper.alert(RegisterActivity.this, "请输入短信验证码");
                    return;
                }
                String smsCaptcha = smsCaptchaTxt.getText().toString();
                if (StringUtils.isEmpty(smsCaptcha)) {
                    UIDialogHelper.alert(RegisterActivity.this, "请输入短信验证码");
                    return;
                }

                String cardCode = cardNoTxt.getText().toString();
                if (StringUtils.isEmpty(cardCode)) {
                    UIDialogHelper.alert(RegisterActivity.this, "请输入卡号");
                    return;
                }

                //注册
                RegisterModel model = new RegisterModel();
                model.setPhone(phone);
                model.setSmsCode(smsCaptcha);
                model.setCardCode(cardCode);

                ApiBook apiBook = ApiManager.api(ApiBook.class);
                LogHelper.i("register:request");
                ApiManager.get(apiBook.register(model), new DefaultApiResult<Result<SessionResult>>() {
                    @Override
                    public void result(Result<SessionResult> result) {
                        LogHelper.i("register:result result=" + result.isResult());
                        if (result.isResult()) {
                            //保存session信息
                            db.setLocalStorageItem(Config.DOMAIN + "_session", result.getData().getSession());
                            UIDialogHelper.alert(RegisterActivity.this, "注册成功", "提示", new UIDialogHelper.Callback() {
                                @Override
                                public void onClick(UIDialogHelper.Event event) {
                                    // The success code is set only when the dialog callback fires,
                                    // so the caller sees success only after the user acknowledges
                                    // the message.
                                    setResult(RegisterResultCodeSuccess);
                                    finish();
                                }
                            });
                        } else {
                            UIDialogHelper.alert(RegisterActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void error(Throwable throwable) {
                        UIDialogHelper.alert(RegisterActivity.this, "出现错误，错误代码：9005");
                    }
                });
            }
        });

        // Tapping the image fetches a new captcha, which also replaces imageCaptchaId.
        imageCaptchaImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        loginLab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //加载验证码
        loadCaptcha();
    }

    /**
     * Fetches a captcha as Base64 text, decodes it to a Bitmap and shows it. Base64.decode throws
     * on malformed text, which is caught here, and BitmapFactory returns null for bytes it cannot
     * read. In both cases the old image and the old id stay, so id and picture never disagree.
     */
    private void loadCaptcha() {
        ApiManager.get(ApiManager.api(ApiBook.class).captcha(), new DefaultApiResult<Result<CaptchaResult>>() {
            @Override
            public void result(Result<CaptchaResult> result) {
                if (result.isResult()) {
                    Bitmap bitmap = null;
                    try {
                        byte[] valueDecode = Base64.decode(result.getData().getBase64(), Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(valueDecode, 0, valueDecode.length);
                    } catch (RuntimeException ignored) {
                        UIDialogHelper.alert(RegisterActivity.this, "出现错误，错误代码：9001");
                    }
                    if (bitmap != null) {
                        imageCaptchaId = result.getData().getId();
                        imageCaptchaImg.setImageBitmap(bitmap);
                    }
                } else {
                    UIDialogHelper.alert(RegisterActivity.this, result.getMessage());
                }
            }

            @Override
            public void error(Throwable throwable) {
                UIDialogHelper.alert(RegisterActivity.this, "出现错误，错误代码：9002");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The button holds this activity, so the count-down ends with it.
        if (smsCaptchaCountDown != null) {
            smsCaptchaCountDown.cancel();
        }
    }

    /*短信验证码倒计时*/
    private static class SmsCaptchaCountDown extends CountDownTimer {
        /**
         * Button whose label and enabled state this timer controls.
         */
        private Button btn;
        /**
         * Label captured before the count-down text replaces it; onFinish puts it back.
         */
        private CharSequence text;

        /**
         * The class is static, so the timer holds only the button, and through it the activity
         * until onDestroy cancels it.
         */
        SmsCaptchaCountDown(Button btn) {
            // 120 * 1000 = 120000 ms in total, with one tick every 1000 ms.
            super(120 * 1000, 1000);
            this.btn = btn;
            this.text = btn.getText();
            btn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors, so the +1 rounds up: about 119998 ms left gives 119 + 1 =
            // 120, and 999 ms gives 0 + 1 = 1. The addition happens before the string
            // concatenation because the expression is evaluated left to right.
            btn.setText(millisUntilFinished / 1000 + 1 + "秒后重新发送");
        }

        @Override
        public void onFinish() {
            // Restores the saved label and re-enables the button so another SMS can be requested.
            btn.setText(text);
            btn.setEnabled(true);
        }
    }
}
