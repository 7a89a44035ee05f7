/*
 * Runs a two-step phone login: the user copies a server-issued image captcha to request an SMS
 * code, then submits the phone number with that SMS code. after() runs once the views are bound.
 * It reads the caller's url and type extras, wires every click handler and loads the first
 * captcha. loadCaptcha stores the captcha id in imageCaptchaId, which the SMS request later sends
 * with the typed code. A successful login saves the session in DataStorageDB. Every exit returns
 * url and type to the caller with a result code.
 */
package com.soltafen.benefit.ygex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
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
import com.soltafen.benefit.ygex.app.api.param.LoginModel;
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

@EActivity(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity {
    public static final int LoginRequestCode = 10000;
    /**
     * Result code for login success and for success through registration. The back button sends
     * RESULT_CANCELED instead, so the caller can tell the outcomes apart.
     */
    public static final int LoginResultCodeSuccess = 1;

    private DataStorageDB db;
    /**
     * url and type are read from the launching intent and only copied back into each result
     * intent, so the caller gets them back whatever the outcome.
     */
    private String url;
    private String type;

    @ViewById UITitleBar titleBar;
    @ViewById EditText phoneTxt;

    @ViewById EditText imageCaptchaTxt;
    @ViewById ImageView imageCaptchaImg;
    @ViewById EditText smsCaptchaTxt;
    @ViewById Button smsCaptchaBtn;

    @ViewById Button submitBtn;

    @ViewById TextView registerLab;

    /**
     * 用于保存图形验证码的ID
     */
    private String imageCaptchaId;

    private SmsCaptchaCountDown countDown;

    @AfterViews
    void after(){
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");

        // Kept in a field because the asynchronous login callback writes the session through it.
        db = DataStorageDB.get(this);

        // Back leaves with RESULT_CANCELED but still carries url and type.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("url", url);
                resultIntent.putExtra("type", type);

                setResult(Activity.RESULT_CANCELED, resultIntent);
                LoginActivity.this.finish();
            }
        });

        smsCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown timer disables this button for 60 seconds, so taps during the
                // countdown end here.
                if(!smsCaptchaBtn.isEnabled())
                    return;

                final Editable textPhone = phoneTxt.getText();
                if(textPhone == null) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入手机号");
                    return;
                }

                final String phone = textPhone.toString();
                // A null Editable and an empty string give the same prompt. StringUtils.isEmpty
                // does not treat " " as empty, so whitespace-only input passes and reaches the
                // server.
                if(StringUtils.isEmpty(phone)) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入手机号");
                    return;
                }

                Editable textImageCaptcha = imageCaptchaTxt.getText();
                if(textImageCaptcha == null) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入图形验证码");
                    return;
                }
                final String imageCaptcha = textImageCaptcha.toString();
                if(StringUtils.isEmpty(imageCaptcha)) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入图形验证码");
                    return;
                }

                SmsCaptchaModel postData = new SmsCaptchaModel();
                postData.setPhone(phone);
                // imageCaptchaId starts null and is set only when a captcha image decodes. Without
                // a loaded image the request goes out with a null id.
                postData.setCaptchaId(imageCaptchaId);
                postData.setCaptchaCode(imageCaptcha);

                ApiBook apiBook = ApiManager.api(ApiBook.class);
                // The call is asynchronous; on a successful response, isResult decides between the
                // sent notice and the server's own message.
                ApiManager.get(apiBook.smsCaptcha(postData), new DefaultApiResult<Result>() {
                    @Override
                    public void result(Result result) {
                        if(result.isResult())
                            UIDialogHelper.alert(LoginActivity.this, "短信已发送，请注意查收");
                        else
                            UIDialogHelper.alert(LoginActivity.this, result.getMessage());
                    }

                    @Override
                    public void error(Throwable t) {
                        UIDialogHelper.alert(LoginActivity.this, "出现错误，错误代码：9003");
                    }
                });

                // The countdown starts as soon as the request is queued, not when the reply
                // arrives, so the button stays locked for 60 seconds whatever the server answers.
                countDown = new SmsCaptchaCountDown(smsCaptchaBtn);
                countDown.start();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable textPhone = phoneTxt.getText();
                if(textPhone == null) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入手机号");
                    return;
                }

                final String phone = textPhone.toString();
                if(StringUtils.isEmpty(phone)) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入手机号");
                    return;
                }

                Editable textSmsCaptcha = smsCaptchaTxt.getText();
                if(textSmsCaptcha == null) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入短信验证码");
                    return;
                }
                final String smsCaptcha = textSmsCaptcha.toString();
                if(StringUtils.isEmpty(smsCaptcha)) {
                    UIDialogHelper.alert(LoginActivity.this, "请输入短信验证码");
                    return;
                }

                // Login sends only the phone and SMS code; the image captcha is used only to
                // obtain the SMS.
                LoginModel postData = new LoginModel();
                postData.setPhone(phone);
                postData.setSmsCode(smsCaptcha);

                ApiBook apiBook = ApiManager.api(ApiBook.class);

                LogHelper.i("login:request");
                ApiManager.get(apiBook.login(postData), new DefaultApiResult<Result<SessionResult>>() {
                    @Override
                    public void result(Result<SessionResult> result) {
                        LogHelper.i("login:result result=" + result.isResult());
                        if(result.isResult()){
                            String session = result.getData().getSession();
                            // The key is Config.DOMAIN followed by "_session". The session is
                            // saved before the dialog opens, so it persists even if the dialog is
                            // never confirmed.
                            db.setLocalStorageItem(Config.DOMAIN + "_session", session);
                            // The activity finishes only from the dialog's callback, once the user
                            // has acknowledged success.
                            UIDialogHelper.alert(LoginActivity.this, "登录成功", "提示", new UIDialogHelper.Callback() {
                                @Override
                                public void onClick(UIDialogHelper.Event event) {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("url", url);
                                    resultIntent.putExtra("type", type);

                                    setResult(LoginResultCodeSuccess, resultIntent);
                                    LoginActivity.this.finish();
                                }
                            });
                        }
                        else
                            UIDialogHelper.alert(LoginActivity.this, result.getMessage());
                    }

                    @Override
                    public void error(Throwable t) {
                        UIDialogHelper.alert(LoginActivity.this, "出现错误，错误代码：9005");
                    }
                });
            }
        });

        // Tapping the image fetches a new captcha, which replaces both the picture and
        // imageCaptchaId.
        imageCaptchaImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        registerLab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity_.class);
                // The request code must match the check in onActivityResult, or a finished
                // registration is ignored.
                startActivityForResult(intent, RegisterActivity.RegisterRequestCode);
            }
        });

        loadCaptcha();
    }

    /**
     * Only registration returning RegisterResultCodeSuccess ends this screen as a login success.
     * Any other result leaves the login form open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "注册"结果
        if(requestCode == RegisterActivity.RegisterRequestCode &&
           resultCode == RegisterActivity.RegisterResultCodeSuccess)
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("url", url);
            resultIntent.putExtra("type", type);

            setResult(LoginResultCodeSuccess, resultIntent);
            LoginActivity.this.finish();
        }
    }

    /**
     * 读取图形验证码图片
     */
    private void loadCaptcha(){
        ApiManager.get(ApiManager.api(ApiBook.class).captcha(), new DefaultApiResult<Result<CaptchaResult>>() {
            @Override
            public void result(Result<CaptchaResult> result) {
                if(result.isResult()){
                    Bitmap imageCaptcha = null;
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed text, which
                        // the RuntimeException catch turns into alert 9001.
                        byte[] imageBs = Base64.decode(result.getData().getBase64(), Base64.DEFAULT);
                        imageCaptcha = BitmapFactory.decodeByteArray(imageBs, 0, imageBs.length);
                    }
                    catch (RuntimeException ex){
                        UIDialogHelper.alert(LoginActivity.this, "出现错误，错误代码：9001");
                    }
                    // decodeByteArray returns null for bytes that are not an image, and
                    // imageCaptcha also stays null after the catch. Either way the old id and
                    // picture stay, so they still match each other.
                    if(imageCaptcha == null) return;

                    // The id is updated only together with the image, keeping the shown picture
                    // and the id sent with the SMS request paired.
                    imageCaptchaId = result.getData().getId();
                    imageCaptchaImg.setImageBitmap(imageCaptcha);
                }
                else {
                    UIDialogHelper.alert(LoginActivity.this, result.getMessage());
                }
            }

            @Override
            public void error(Throwable t) {
                UIDialogHelper.alert(LoginActivity.this, "出现错误，错误代码：9002");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The button holds this activity, so the count-down ends with it.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * 短信验证码读秒60秒的计时器
     */
    private static class SmsCaptchaCountDown extends CountDownTimer {
        private Button btn;
        private CharSequence text;
        SmsCaptchaCountDown(Button btn){
            // The timer runs 60,000 ms in total and ticks every 1,000 ms.
            super(60 * 1000, 1000);
            this.btn = btn;
            // The button's label is saved here so onFinish can restore it.
            this.text = btn.getText();
            // Disabling the button here is what the isEnabled guard in the click handler checks.
            btn.setEnabled(false);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Dividing by 1000 drops the fraction, and adding 1 keeps the first tick at 60. For
            // example, 59,400 ms left gives 59 + 1 = 60, and 400 ms left gives 0 + 1 = 1.
            btn.setText(((millisUntilFinished/1000L) + 1) + "秒后重新发送");
        }

        @Override
        public void onFinish() {
            // Restores the saved label and re-enables the button, so the next tap sends again.
            btn.setText(text);
            btn.setEnabled(true);
        }
    }

}
