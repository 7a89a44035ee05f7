/*
 * Launches the start screen under Robolectric against Shop's loopback server and checks what it
 * does before handing over. It clears session storage but keeps local storage, records whether
 * Alipay and WeChat are installed, and compares the server's version with the installed one. The
 * version object is the same JsonObject the server answers app.version from. Tests edit it to
 * cause an update dialog, and restore() resets it after each test. next() advances looper time
 * until the screen starts another activity, and update() waits for the fragment tagged "dialog".
 */
package com.soltafen.benefit.ygex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.ui.UILinkTextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * This is the server's live data, not a copy, so changes here show up in its next reply.
     */
    private final JsonObject version = Shop.server.data().getAsJsonObject("version");
    private final DataStorageDB db = DataStorageDB.get(RuntimeEnvironment.getApplication());

    @After
    public void restore() {
        // Resets the two fields that tests change, so a later test sees version 1 and a normal
        // update again.
        version.addProperty("versionNo", 1);
        version.addProperty("updateType", "normal");
    }

    /** Runs the clock until the start screen opens another one; null if it never does. */
    private Intent next(StartActivity_ start) throws Exception {
        // Runs at most 100 rounds of 10 ms real sleep plus 100 ms of looper time. That is about 1
        // s real time and 10 s on the looper clock before it gives up. peek leaves the intent in
        // place, and the get below removes it and returns null if none was started.
        for (int i = 0; i < 100 && shadowOf(start).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void clearsSessionStorageChecksInstallsAndOpensHome() throws Exception {
        db.setSessionStorageItem("cart", "1");
        db.setLocalStorageItem("kept", "1");
        StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);

        // A cleared session key reads back as an empty string, while the local-storage key
        // survives the start.
        assertEquals("", db.getSessionStorageItem("cart"));
        assertEquals("1", db.getLocalStorageItem("kept"));
        // With nothing set up on the package manager, both apps are recorded as "false".
        assertEquals("false", db.getSessionStorageItem("installAlipay"));
        assertEquals("false", db.getSessionStorageItem("installWechat"));
        // At version 1 no update dialog appears, so the screen goes straight on to home and
        // finishes.
        assertEquals(HomeActivity_.class.getName(), next(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void storesInstalledAlipayAndWechat() {
        // WeChat is made present as an installed package, while Alipay is made present as a
        // handler for an alipays intent. These are the two routes the install checks can find them
        // by.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Alipay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);

        Robolectric.setupActivity(StartActivity_.class);

        assertEquals("true", db.getSessionStorageItem("installAlipay"));
        assertEquals("true", db.getSessionStorageItem("installWechat"));
    }

    private DialogFragment update(StartActivity_ start) throws Exception {
        Shop.until(() -> start.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void newerVersionShowsRowsAndGoesOnToHome() throws Exception {
        // Version 2 is above the installed version, so the server reports a newer one and the
        // dialog appears.
        version.addProperty("versionNo", 2);
        StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);
        DialogFragment dialog = update(start);

        LinearLayout rows = dialog.getView().findViewById(R.id.contentLayout);
        // The update notes give two rows: the first is plain text and the second is a link.
        assertEquals(2, rows.getChildCount());
        assertEquals("修复了一些问题", ((TextView) rows.getChildAt(0)).getText().toString());
        assertFalse(rows.getChildAt(0) instanceof UILinkTextView);
        // A click on the link row opens a VIEW intent on the server's apk address.
        rows.getChildAt(1).performClick();
        Intent link = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Shop.server.url() + "app/ygex.apk", link.getDataString());

        // In a normal update, pressing update lets the screen carry on to home.
        dialog.getView().findViewById(R.id.update).performClick();
        assertEquals(HomeActivity_.class.getName(), next(start).getComponent().getClassName());
    }

    @Test
    public void versionAlreadyInstalledGoesOnToHome() throws Exception {
        version.addProperty("versionNo", 2);
        // Raises the installed versionCode to 2 to match the server's, so no dialog is shown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);

        assertEquals(HomeActivity_.class.getName(), next(start).getComponent().getClassName());
        assertNull(start.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void confineUpdateClosesTheStartScreen() throws Exception {
        version.addProperty("versionNo", 2);
        version.addProperty("updateType", "confine");
        StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);

        // For a confine update, pressing update finishes the start screen. No activity is started,
        // so next() runs all 100 rounds and gives null.
        update(start).getView().findViewById(R.id.update).performClick();
        assertTrue(start.isFinishing());
        assertNull(next(start));
    }
}
