/*
 * Tests MainActivity_ and its UIWebView through Robolectric's ShadowWebView: the loaded url and
 * JavaScript setting, back navigation through page history, and the page's "app" script object.
 * call looks up a @JavascriptInterface method by name and argument count and invokes it as page
 * script would. started checks the next start for result, and back feeds the child screen's
 * finished result into MainActivity_ and returns the url last loaded. The login and payment flows
 * run the real child activities against Shop.server.
 */
package com.soltafen.benefit.ygex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.ui.UIWebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final String page = Shop.server.url() + "goods/1";
    private final String cart = Shop.server.url() + "cart";
    private MainActivity_ main;
    private UIWebView web;

    private void open() {
        Intent intent = MainActivity_.intent(RuntimeEnvironment.getApplication()).extra("url", page).get();
        main = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        web = main.findViewById(R.id.webView);
    }

    /** Calls the "app" object as the page's script does: a @JavascriptInterface method by name. */
    private Object call(String name, String... args) throws Exception {
        Object app = shadowOf(web).getJavascriptInterface("app");
        for (Method m : app.getClass().getMethods()) {
            // Matches by name and argument count; every argument is passed as a String.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Page script can reach only annotated methods, so a method without the annotation
                // fails the test.
                assertNotNull(m.getAnnotation(JavascriptInterface.class));
                return m.invoke(app, (Object[]) args);
            }
        }
        // No method with that name and argument count exists.
        throw new AssertionError(name);
    }

    private IntentForResult started(Class<?> screen, int requestCode, String key, String value) {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertEquals(value, started.intent.getStringExtra(key));
        return started;
    }

    /** Hands what the screen finished with back to the page screen; gives the url shown then. */
    private String back(IntentForResult started, Activity screen) {
        assertTrue(screen.isFinishing());
        // Passes on the child's own result code and data intent, as the system does when it
        // finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // If the result loads nothing, the last loaded url stays the first page, which is how the
        // cancel cases are checked.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void ok(String message) throws Exception {
        // Waits for a showing alert with exactly this message, then taps OK and idles so its
        // handler runs.
        Shop.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheUrlExtraWithScriptOn() {
        open();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void backGoesBackInThePagesHistoryThenCloses() {
        open();
        ShadowWebView history = shadowOf(web);
        history.pushEntryToHistory(page);
        history.pushEntryToHistory(cart);
        // The web view does not consume back itself; the activity's onBackPressed walks the
        // history.
        assertFalse(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // With two history entries, the first back returns to the earlier page; with one left, the
        // next back finishes.
        main.onBackPressed();
        assertEquals(page, web.getUrl());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginShowsTheUrlThatLoginReturnsButNotOnBack() throws Exception {
        String phone = "13400000101";
        Shop.member(phone);
        open();
        call("login", cart, "cart");
        IntentForResult started = started(LoginActivity_.class, LoginActivity.LoginRequestCode, "url", cart);
        assertEquals("cart", started.intent.getStringExtra("type"));
        // Builds the real LoginActivity_ from the intent MainActivity_ started.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, started.intent).setup().get();
        ((ViewGroup) login.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        // A cancelled login leaves the first page showing.
        assertEquals(page, back(started, login));

        // A second login screen from the same intent, this time completing the login.
        login = Robolectric.buildActivity(LoginActivity_.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.phoneTxt)).setText(phone);
        ((EditText) login.findViewById(R.id.smsCaptchaTxt)).setText(Shop.sms(phone));
        login.findViewById(R.id.submitBtn).performClick();
        ok("登录成功");
        // On success the page screen loads the url login hands back.
        assertEquals(cart, back(started, login));
    }

    @Test
    public void payShowsTheCallbackPageOncePaidButNotOnACancel() throws Exception {
        String phone = "13400000102";
        String sn = "SNM102";
        String callback = Shop.server.url() + "order/" + sn;
        // Adds order SNM102 with amount 88.00 to the server's data.
        Shop.server.data().getAsJsonObject("orders").addProperty(sn, 88.00);
        open();
        call("pay", sn, callback);
        IntentForResult started = started(PaymentActivity_.class, PaymentActivity.PaymentRequestCode, "sn", sn);
        assertEquals(callback, started.intent.getStringExtra("callback"));
        // No session yet: the payment screen asks for a login and leaves cancelled.
        PaymentActivity_ pay = Robolectric.buildActivity(PaymentActivity_.class, started.intent).setup().get();
        ok("请先登录");
        assertEquals(page, back(started, pay));

        // A session now lets a fresh payment screen load the order.
        DataStorageDB.get(main).setLocalStorageItem(Config.DOMAIN + "_session", Shop.member(phone));
        PaymentActivity_ paying = Robolectric.buildActivity(PaymentActivity_.class, started.intent).setup().get();
        View payBtn = paying.findViewById(R.id.payBtn);
        // The pay button shows once the order reply arrives.
        Shop.until(() -> payBtn.getVisibility() == View.VISIBLE);
        ((RadioButton) paying.findViewById(R.id.balanceMethodRio)).setChecked(true);
        payBtn.performClick();
        Shop.until(() -> paying.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) paying.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.passwordTxt)).setText(Shop.server.sms(phone));
        ok("支付成功");
        assertEquals(callback, back(started, paying));
    }

    @Test
    public void storageCallsSetReadAndRemoveTheAppsItems() throws Exception {
        open();
        call("setLocalStorageItem", "cart", "[1,2]");
        // Local and session items under the same key are kept apart.
        call("setSessionStorageItem", "cart", "[3]");
        assertEquals("[1,2]", call("getLocalStorageItem", "cart"));
        assertEquals("[3]", call("getSessionStorageItem", "cart"));
        // The page's local item is the one DataStorageDB holds.
        assertEquals("[1,2]", DataStorageDB.get(main).getLocalStorageItem("cart"));

        call("removeLocalStorageItem", "cart");
        // A removed item reads as an empty string.
        assertEquals("", call("getLocalStorageItem", "cart"));
        assertEquals("[3]", call("getSessionStorageItem", "cart"));
        call("removeSessionStorageItem", "cart");
        assertEquals("", call("getSessionStorageItem", "cart"));
    }
}
