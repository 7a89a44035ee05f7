/*
 * Runs the registration screen under Robolectric against the loopback shop server that Shop starts
 * and points Config at. The server's replies come back on other threads, so each step waits with
 * Shop.until, which idles the main looper until a condition holds. The captcha id is read from the
 * activity's private field, and its code is looked up on the server by that id, so the test can
 * type exactly what the image shows. tap() returns the message of the alert that a click brings
 * up, and the tests check those messages, the SMS button's countdown, the saved session and the
 * result code given on leaving.
 */
package com.soltafen.benefit.ygex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.db.DataStorageDB;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity_ register;

    /** Opens the screen, with Shop first so that its captcha comes from the stand-in. */
    private void open() throws Exception {
        // Reading Shop.server runs Shop's static block, which points Config's URLs at the loopback
        // server. The activity must not be created before this has happened.
        assertNotNull(Shop.server);
        register = Robolectric.setupActivity(RegisterActivity_.class);
        // The captcha request finishes off the main thread, and the id is set only when its reply
        // is handled. Without this wait, id() could still be null when a test looks up the code.
        Shop.until(() -> id() != null);
    }

    private String id() {
        // Reads the generated activity's private field by reflection. It stays null until the
        // captcha reply has arrived.
        return ReflectionHelpers.getField(register, "imageCaptchaId");
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    /** Taps the view, lets 10 ms pass as on a device, and returns the alert's message. */
    private String tap(int id) throws Exception {
        // Keeps the alert from before the tap, so the wait below ends only when a new alert
        // appears. An alert left over from an earlier step would otherwise end it at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        register.findViewById(id).performClick();
        SystemClock.sleep(10);
        Shop.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void captchaLoadsAndATapReloadsIt() throws Exception {
        open();
        assertNotNull(((ImageView) register.findViewById(R.id.imageCaptchaImg)).getDrawable());
        String first = id();
        register.findViewById(R.id.imageCaptchaImg).performClick();
        // A tap on the image asks for a new captcha. The id changes only once that reply lands.
        Shop.until(() -> !first.equals(id()));
        // The server stored a code under the new id, which shows the image came from a fresh
        // captcha request.
        assertNotNull(Shop.server.captcha(id()));
    }

    @Test
    public void smsCodeIsSentAndTheButtonCountsDownFrom120() throws Exception {
        open();
        type(R.id.phoneTxt, "13600000001");
        type(R.id.imageCaptchaTxt, Shop.server.captcha(id()));
        assertEquals("短信已发送，请注意查收", tap(R.id.smsCaptchaBtn));
        // The server keeps a code for a phone only after the captcha code matched, so a non-null
        // value shows the request was accepted.
        assertNotNull(Shop.server.sms("13600000001"));

        Button button = register.findViewById(R.id.smsCaptchaBtn);
        assertEquals("120秒后重新发送", button.getText().toString());
        // The countdown starts at 120. After 119 seconds of looper time, 120 − 119 = 1 second is
        // left and the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("1秒后重新发送", button.getText().toString());
        assertFalse(button.isEnabled());
        // The last second ends the countdown, so the button is enabled again with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void anEmptyCardNumberIsAskedForAndNothingIsSent() throws Exception {
        open();
        // Gets a valid code sent through the API, so the only thing missing from the form is the
        // card number.
        String code = Shop.sms("13600000002");
        type(R.id.phoneTxt, "13600000002");
        type(R.id.smsCaptchaTxt, code);
        assertEquals("请输入卡号", tap(R.id.submitBtn));
        // Gives any stray request time to reach the server. member.register removes the phone's
        // code as soon as it matches, so a code still present here shows that no register call was
        // sent.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, Shop.server.sms("13600000002"));
    }

    @Test
    public void aRegistrationSavesTheSessionAndReturns1AfterTheDialog() throws Exception {
        open();
        type(R.id.phoneTxt, "13600000003");
        type(R.id.smsCaptchaTxt, Shop.sms("13600000003"));
        type(R.id.cardNoTxt, "8888");
        assertEquals("注册成功", tap(R.id.submitBtn));

        // The session is saved in local storage under Config.DOMAIN plus "_session".
        String session = DataStorageDB.get(RuntimeEnvironment.getApplication())
                .getLocalStorageItem(Config.DOMAIN + "_session");
        // The server's login check succeeds only for a session it issued at login or registration.
        assertTrue(ApiManager.api(ApiBook.class).loginCheck(session).blockingFirst().isResult());
        // The screen stays open until the alert's positive button is pressed.
        assertFalse(register.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());
        assertEquals(RegisterActivity.RegisterResultCodeSuccess, shadowOf(register).getResultCode());
    }

    @Test
    public void backAndTheLoginLinkReturn0() throws Exception {
        open();
        ((ViewGroup) register.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        assertTrue(register.isFinishing());
        assertEquals(0, shadowOf(register).getResultCode());

        // A fresh screen is needed because the first one is already finishing.
        open();
        register.findViewById(R.id.loginLab).performClick();
        assertTrue(register.isFinishing());
        assertEquals(0, shadowOf(register).getResultCode());
    }
}
