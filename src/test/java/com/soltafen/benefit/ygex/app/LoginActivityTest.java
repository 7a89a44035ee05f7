/*
 * Tests LoginActivity_, started with url and type extras. It covers captcha loading, the checks on
 * an SMS-code request and its 60-second count-down, login checks, server error messages, the saved
 * session, and the result the screen finishes with after success, back, or a finished
 * registration. open runs before each test and waits until the private imageCaptchaId field, read
 * by reflection, is set, so every test starts with a captcha loaded. tap clicks a view and waits
 * for a new alert.
 */
package com.soltafen.benefit.ygex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.db.DataStorageDB;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Shop first: it points Config.API_HOST at the stand-in before the screen loads a captcha. */
    private final String url = Shop.server.url() + "cart";
    /**
     * Used to read the session item Config.DOMAIN + "_session" that a successful login writes.
     */
    private final DataStorageDB db = DataStorageDB.get(RuntimeEnvironment.getApplication());
    private LoginActivity_ login;

    @Before
    public void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class)
                .putExtra("url", url).putExtra("type", "cart");
        login = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        Shop.until(() -> id() != null);
    }

    private String id() {
        // Reflection reads the activity's private field holding the captcha id issued by the
        // server.
        return ReflectionHelpers.getField(login, "imageCaptchaId");
    }

    private <T extends View> T view(int id) {
        return login.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Taps the view and waits for the alert that it brings; returns its message. The clock moves
     * on 10 ms before the main looper runs, as a device's does, so a count-down's first tick does
     * not land on its very start.
     */
    private String tap(int id) throws Exception {
        // Captured so the wait notices a new alert even when an older one is still the latest.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view(id).performClick();
        SystemClock.sleep(10);
        Shop.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Success and cancel alike must hand back the url and type extras the screen was started with.
     */
    private void finishedWith(int code) {
        assertTrue(login.isFinishing());
        assertEquals(code, shadowOf(login).getResultCode());
        Intent data = shadowOf(login).getResultIntent();
        assertEquals(url, data.getStringExtra("url"));
        assertEquals("cart", data.getStringExtra("type"));
    }

    @Test
    public void captchaLoadsAndATapReloadsIt() throws Exception {
        assertNotNull(((ImageView) view(R.id.imageCaptchaImg)).getDrawable());
        String first = id();
        // Shop.server.captcha returns the answer for an id, and the SMS test types that answer;
        // non-null means the server issued this id.
        assertNotNull(Shop.server.captcha(first));

        view(R.id.imageCaptchaImg).performClick();
        // A reload gets a new id, so waiting on a change avoids racing the request.
        Shop.until(() -> !first.equals(id()));
        assertNotNull(Shop.server.captcha(id()));
    }

    @Test
    public void smsCodeNeedsPhoneAndImageCaptcha() throws Exception {
        assertEquals("请输入手机号", tap(R.id.smsCaptchaBtn));
        type(R.id.phoneTxt, "13700000001");
        // The phone is checked before the image captcha, so with a phone typed the captcha message
        // comes next.
        assertEquals("请输入图形验证码", tap(R.id.smsCaptchaBtn));

        Button button = view(R.id.smsCaptchaBtn);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        // Neither rejected tap used up the captcha or sent an SMS to the number.
        assertNotNull(Shop.server.captcha(id()));
        assertNull(Shop.server.sms("13700000001"));
    }

    @Test
    public void smsCodeIsSentAndTheButtonCountsDownFrom60() throws Exception {
        type(R.id.phoneTxt, "13700000002");
        type(R.id.imageCaptchaTxt, Shop.server.captcha(id()));
        assertEquals("短信已发送，请注意查收", tap(R.id.smsCaptchaBtn));
        assertNotNull(Shop.server.sms("13700000002"));

        Button button = view(R.id.smsCaptchaBtn);
        assertFalse(button.isEnabled());
        // The count-down shows 60 at once and drops one per second: after 1 s it reads 59, after
        // 59 s it reads 1, and at 60 s the button comes back.
        assertEquals("60秒后重新发送", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新发送", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("1秒后重新发送", button.getText().toString());
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void loginNeedsPhoneAndSmsCode() throws Exception {
        assertEquals("请输入手机号", tap(R.id.submitBtn));
        type(R.id.phoneTxt, "13700000003");
        assertEquals("请输入短信验证码", tap(R.id.submitBtn));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aWrongSmsCodeShowsTheServersMessage() throws Exception {
        Shop.member("13700000004");
        String code = Shop.sms("13700000004");
        type(R.id.phoneTxt, "13700000004");
        // Picks a six-digit code that differs from the one the server expects.
        type(R.id.smsCaptchaTxt, code.equals("000000") ? "111111" : "000000");
        assertEquals("短信验证码错误", tap(R.id.submitBtn));
        assertFalse(login.isFinishing());
        // An empty string means no session was saved.
        assertEquals("", db.getLocalStorageItem(Config.DOMAIN + "_session"));
    }

    @Test
    public void aRightSmsCodeSavesTheSessionAndFinishesAfterTheDialog() throws Exception {
        Shop.member("13700000005");
        type(R.id.phoneTxt, "13700000005");
        type(R.id.smsCaptchaTxt, Shop.sms("13700000005"));
        assertEquals("登录成功", tap(R.id.submitBtn));

        String session = db.getLocalStorageItem(Config.DOMAIN + "_session");
        // Checks the saved session with the server's loginCheck; blockingFirst waits for the
        // RxJava stream's first reply.
        assertTrue(ApiManager.api(ApiBook.class).loginCheck(session).blockingFirst().isResult());
        // The screen finishes only when the success dialog's positive button is pressed.
        assertFalse(login.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finishedWith(LoginActivity.LoginResultCodeSuccess);
    }

    @Test
    public void backReturnsCanceledWithUrlAndType() {
        ((ViewGroup) view(R.id.titleBar)).getChildAt(0).performClick();
        finishedWith(Activity.RESULT_CANCELED);
    }

    @Test
    public void aFinishedRegistrationEndsLoginAsASuccess() {
        view(R.id.registerLab).performClick();
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        // Registration is started for result with request code 10003.
        assertEquals(10003, register.requestCode);
        assertEquals(RegisterActivity_.class.getName(), register.intent.getComponent().getClassName());
        // A cancelled registration leaves login open; only RegisterResultCodeSuccess finishes it
        // as a login success.
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());

        view(R.id.registerLab).performClick();
        register = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(register.intent, RegisterActivity.RegisterResultCodeSuccess, null);
        finishedWith(LoginActivity.LoginResultCodeSuccess);
    }
}
