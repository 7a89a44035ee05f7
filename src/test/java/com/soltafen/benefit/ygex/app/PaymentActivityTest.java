/*
 * Tests PaymentActivity_, started with sn and callback extras, against orders and members it
 * creates on Shop.server. login stores a new member's session together with the alipay and wechat
 * install flags, and loaded waits for the order's title. alert and ok wait for a dialog and
 * confirm it. password checks the balance method, presses pay, and returns the password dialog
 * once the pay button's count-down runs. Tests cover which methods are offered for each balance
 * and flag setting, paying with the SMS code, wrong codes, rotation, the count-down, unknown
 * orders and back. Every result must carry the sn and callback back.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.fragment.PasswordFragment_;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * One counter feeds both order and phone numbers; each call takes the next value, so no two
     * calls share a number.
     */
    private static int next;
    private final DataStorageDB db = DataStorageDB.get(RuntimeEnvironment.getApplication());
    private String phone;

    /** A new order of the stand-in, "SNP" and a number. */
    private static String order(double amount) {
        // For example, when next becomes 3 the order is SNP3.
        String sn = "SNP" + (++next);
        Shop.server.data().getAsJsonObject("orders").addProperty(sn, amount);
        return sn;
    }

    /** Logs a new member in (balance 200.00) and stores the start screen's install flags. */
    private void login(boolean alipay, boolean wechat) {
        // %04d pads to four digits: next 7 gives 13500000007, eleven digits.
        phone = String.format("1350000%04d", ++next);
        db.setLocalStorageItem(Config.DOMAIN + "_session", Shop.member(phone));
        // Flags are stored as the strings "true" or "false".
        db.setSessionStorageItem("installAlipay", String.valueOf(alipay));
        db.setSessionStorageItem("installWechat", String.valueOf(wechat));
    }

    private PaymentActivity_ open(String sn) {
        // The callback is "cb-" plus the sn, which finished checks on the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity_.class)
                .putExtra("sn", sn).putExtra("callback", "cb-" + sn);
        return Robolectric.buildActivity(PaymentActivity_.class, intent).setup().get();
    }

    /** Opens the order and runs until its payment info shows. */
    private PaymentActivity_ loaded(String sn) throws Exception {
        PaymentActivity_ a = open(sn);
        // The title gets this prefix only once the order reply arrives.
        Shop.until(() -> a.titleTxt.getText().toString().startsWith("您正在支付订单"));
        assertEquals("您正在支付订单" + sn, a.titleTxt.getText().toString());
        return a;
    }

    /** Runs until an alert with the message shows, and returns it. */
    private AlertDialog alert(String message) throws Exception {
        // Waits for any showing alert; the message check then fails at once if it is a different
        // one.
        Shop.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finished(PaymentActivity_ a, int code, String sn) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(sn, result.getStringExtra("sn"));
        assertEquals("cb-" + sn, result.getStringExtra("callback"));
    }

    private static String text(TextView view) {
        // Hidden views give null, so assertNull checks that a method is not offered.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void withoutSessionAsksToLogInAndCancels() throws Exception {
        PaymentActivity_ a = open("SN1001");
        AlertDialog dialog = alert("请先登录");
        assertFalse(a.isFinishing());
        ok(dialog);
        finished(a, Activity.RESULT_CANCELED, "SN1001");
    }

    @Test
    public void coveredOrderOffersBalanceOnly() throws Exception {
        login(true, true);
        PaymentActivity_ a = loaded(order(99.5));
        assertEquals("¥ 99.50", text(a.amountTxt));
        assertEquals("¥ 200.00", text(a.balanceTxt));
        assertEquals("使用余额支付99.5元", text(a.balanceMethodRio));
        // The balance covers 99.5, so neither app method shows even with both flags true.
        assertNull(text(a.alipayMethodRio));
        assertNull(text(a.wechatMethodRio));
        assertEquals(View.VISIBLE, a.payBtn.getVisibility());
    }

    @Test
    public void uncoveredOrderWithoutAppsHasNoPayButton() throws Exception {
        login(false, false);
        PaymentActivity_ a = loaded(order(500));
        assertEquals("¥ 500.00", text(a.amountTxt));
        assertEquals("¥ 200.00", text(a.balanceTxt));
        // Balance falls short and neither app is installed, so each app option shows its
        // not-installed text and no pay button is offered.
        assertEquals("未安装支付宝，无法使用支付宝支付", text(a.alipayMethodRio));
        assertEquals("未安装微信，无法使用微信支付", text(a.wechatMethodRio));
        assertNull(text(a.balanceMethodRio));
        assertEquals(View.GONE, a.payBtn.getVisibility());
    }

    @Test
    public void uncoveredOrderWithAppsCombinesBalanceAndSaysNotSupported() throws Exception {
        login(true, true);
        PaymentActivity_ a = loaded(order(500));
        // The balance of 200 pays part of 500, and 500 - 200 = 300 is left for the app.
        assertEquals("使用余额支付200元，再使用支付宝支付300元", text(a.alipayMethodRio));
        assertEquals("使用余额支付200元，再使用微信支付300元", text(a.wechatMethodRio));
        assertNull(text(a.balanceMethodRio));
        assertEquals(View.VISIBLE, a.payBtn.getVisibility());

        // Pay with no method checked asks for one; each app method then reports it is not
        // supported, and the screen stays open.
        a.payBtn.performClick();
        ok(alert("请选择支付方式"));
        a.alipayMethodRio.setChecked(true);
        a.payBtn.performClick();
        ok(alert("尚不支持支付宝支付"));
        a.wechatMethodRio.setChecked(true);
        a.payBtn.performClick();
        ok(alert("尚不支持微信支付"));
        assertFalse(a.isFinishing());
    }

    /** Checks the balance method, presses pay and returns the password dialog once it shows. */
    private PasswordFragment_ password(PaymentActivity_ a) throws Exception {
        a.balanceMethodRio.setChecked(true);
        a.payBtn.performClick();
        Shop.until(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // Idle so the fragment's dialog and views are shown.
        shadowOf(Looper.getMainLooper()).idle();
        PasswordFragment_ f = (PasswordFragment_) a.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(f.getDialog().isShowing());
        ImageView loading = f.getView().findViewById(R.id.loadingImg);
        // The spinner stays hidden until a code is typed.
        assertEquals(View.GONE, loading.getVisibility());
        // Glide loads the spinner image into the hidden view.
        Shop.until(() -> loading.getDrawable() != null);
        assertEquals("¥ 99.50", ((TextView) f.getView().findViewById(R.id.priceLab)).getText().toString());
        // Pressing pay made the server send a code to this phone.
        assertNotNull(Shop.server.sms(phone));
        assertFalse(a.payBtn.isEnabled());
        // The first tick comes at once; one second on, 59 s are left, shown rounded up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("支付密码已发送，剩余60秒", a.payBtn.getText().toString());
        return f;
    }

    @Test
    public void balancePaymentWithTheSmsCodeSucceedsAndLowersTheBalance() throws Exception {
        login(false, false);
        String sn = order(99.5);
        PaymentActivity_ a = loaded(sn);
        PasswordFragment_ f = password(a);
        TextView code = f.getView().findViewById(R.id.passwordTxt);
        String sms = Shop.server.sms(phone);
        code.setText(sms);
        // Typing the full code starts the payment and shows the spinner.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.loadingImg).getVisibility());
        // A refill while the payment is under way sends no second one.
        code.setText("");
        code.setText(sms);
        ok(alert("支付成功"));
        // Waits for any late second reply, then checks only one AlertDialog was ever shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertFalse(f.getDialog() != null && f.getDialog().isShowing());
        finished(a, PaymentActivity.PaymentResultCodeSuccess, sn);

        PaymentActivity_ again = loaded(sn);
        // The balance dropped by the order amount: 200.00 - 99.50 = 100.50.
        assertEquals("¥ 100.50", text(again.balanceTxt));
        assertEquals(View.GONE, again.payBtn.getVisibility());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndCancels() throws Exception {
        login(false, false);
        String sn = order(99.5);
        PaymentActivity_ a = loaded(sn);
        PasswordFragment_ f = password(a);
        // Picks a code that differs from the one sent.
        String wrong = "000000".equals(Shop.server.sms(phone)) ? "111111" : "000000";
        ((TextView) f.getView().findViewById(R.id.passwordTxt)).setText(wrong);
        ok(alert("短信验证码错误"));
        finished(a, Activity.RESULT_CANCELED, sn);
        // A failed payment leaves the balance at 200.00.
        assertEquals("¥ 200.00", text(loaded(sn).balanceTxt));
    }

    @Test
    public void rotationWhilePayingLeavesTheReplyAndClosesTheRestoredDialog() throws Exception {
        login(false, false);
        PaymentActivity_ a = loaded(order(99.5));
        PasswordFragment_ f = password(a);
        ((TextView) f.getView().findViewById(R.id.passwordTxt)).setText(Shop.server.sms(phone));
        // Recreates the activity while the payment request is under way.
        a.recreate();
        // Waits until the server no longer holds a code for this phone, meaning the request
        // reached it.
        Shop.until(() -> Shop.server.sms(phone) == null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The old dialog is gone, no alert appeared for the reply, and the restored dialog is
        // closed.
        assertNull(f.getDialog());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payButtonCountsDownAndComesBack() throws Exception {
        login(false, false);
        PaymentActivity_ a = loaded(order(99.5));
        CharSequence label = a.payBtn.getText();
        password(a);
        // Thirty more seconds on, the label reads 30, rounded up as at the first second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("支付密码已发送，剩余30秒", a.payBtn.getText().toString());
        assertFalse(a.payBtn.isEnabled());
        // The last 30 s end the count-down and restore the original label and the enabled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(label.toString(), a.payBtn.getText().toString());
        assertTrue(a.payBtn.isEnabled());
    }

    @Test
    public void unknownOrderShowsTheServersMessageAndCancels() throws Exception {
        login(true, true);
        // An sn the server has no order for.
        PaymentActivity_ a = open("SNP-unknown");
        ok(alert("订单不存在"));
        finished(a, Activity.RESULT_CANCELED, "SNP-unknown");
    }

    @Test
    public void backKeyAndTitleBarBackCancel() throws Exception {
        login(true, true);
        String sn = order(99.5);
        PaymentActivity_ a = loaded(sn);
        // The back key finishes the screen cancelled, and onKeyDown returns false.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        finished(a, Activity.RESULT_CANCELED, sn);
        PaymentActivity_ b = loaded(sn);
        // Child 0 is the back control UITitleBar adds first.
        b.titleBar.getChildAt(0).performClick();
        finished(b, Activity.RESULT_CANCELED, sn);
    }
}
