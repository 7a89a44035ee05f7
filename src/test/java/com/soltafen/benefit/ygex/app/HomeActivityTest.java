/*
 * Tests HomeActivity_ against the home data Shop.server serves. It covers the content panel's
 * layout, taps that open MainActivity_ with a url extra, the bottom bar, the search-bar tint while
 * scrolling, and the account tab's session check. That check opens the account page, starts
 * LoginActivity_ for a result, or shows an error alert. Because the server data and
 * Config.API_HOST are shared static state, restore runs after each test and puts back the home
 * reply's success flag and the host.
 */
package com.soltafen.benefit.ygex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.ui.UITouchImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept so restore and the failure test can reset Config.API_HOST to the server.
     */
    private final String host = Shop.server.url();
    private HomeActivity_ home;
    private LinearLayout panel;

    @After
    public void restore() {
        // The server data object outlives a test, so a false success flag would otherwise leak
        // into later tests.
        Shop.server.data().getAsJsonObject("home").addProperty("success", true);
        Config.API_HOST = host;
    }

    /**
     * Does not wait for the network; tests that need a filled panel use openWithContent.
     */
    private void open() {
        home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        panel = home.findViewById(R.id.contentPanel);
    }

    private void openWithContent() throws Exception {
        open();
        Shop.until(() -> panel.getChildCount() > 0);
    }

    /**
     * Follows child indexes one level at a time: child(p, 4, 0, 1) is p's fifth child, then that
     * view's first child, then its second child. A non-ViewGroup on the way throws
     * ClassCastException.
     */
    private static View child(View parent, int... path) {
        for (int i : path) {
            parent = ((ViewGroup) parent).getChildAt(i);
        }
        return parent;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The next screen started: MainActivity_ with this url. */
    private void opened(String url) {
        // Consumes the recorded start, so successive calls check successive starts.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing opened for " + url, intent);
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    private void tapped(View view, String url) {
        view.performClick();
        opened(url);
    }

    @Test
    public void showsTheElementsInOrderAndSkipsTheUnknownOne() throws Exception {
        openWithContent();
        // Five views: pager, image, icon row, section header, product list; the unknown element in
        // the reply adds nothing.
        assertEquals(5, panel.getChildCount());
        ViewPager pager = (ViewPager) panel.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(UITouchImage.class, panel.getChildAt(1).getClass());
        LinearLayout icons = (LinearLayout) panel.getChildAt(2);
        assertEquals(4, icons.getChildCount());
        assertEquals("分类", text(child(icons, 0, 1)));
        assertEquals("加油卡", text(child(icons, 3, 1)));
        assertEquals("限时抢购", text(child(panel, 3, 0)));
        assertEquals("更多", text(child(panel, 3, 1)));
        View products = child(panel, 4, 0);
        assertEquals(2, ((ViewGroup) products).getChildCount());
        assertEquals("机油 4L", text(child(products, 0, 1)));
        assertEquals("¥ 99.50", text(child(products, 0, 2)));
        assertEquals("洗车卡", text(child(products, 1, 1)));
        assertEquals("¥ 500.00", text(child(products, 1, 2)));
        ImageView image = (ImageView) child(products, 0, 0);
        // Product images load asynchronously, so the test ends only once the first one arrives.
        Shop.until(() -> image.getDrawable() != null);
    }

    @Test
    public void tapsOpenTheirLinks() throws Exception {
        openWithContent();
        tapped(child(panel, 0, 0), host + "goods/1");
        tapped(child(panel, 0, 1), host + "goods/2");

        // The image's source is 750 x 300, shown here at 375 x 150: view pixels count double.
        View merge = panel.getChildAt(1);
        merge.layout(0, 0, 375, 150);
        merge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // ACTION_DOWN alone opens nothing; the link follows on ACTION_UP.
        assertNull(shadowOf(home).getNextStartedActivity());
        // View point (100, 50) maps to source (200, 100), inside the area the reply links to
        // category/1.
        merge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 50, 0));
        opened(host + "category/1");
        // View point (200, 149) maps to source (400, 298), just inside the 300-pixel height, in
        // the category/2 area.
        merge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 149, 0));
        opened(host + "category/2");

        tapped(child(panel, 2, 0), host + "category");
        tapped(child(panel, 2, 3), host + "goods/3");
        tapped(child(panel, 3, 1), host + "category/3");
        tapped(child(panel, 4, 0, 1), host + "goods/2");
    }

    @Test
    public void aReplyNotMarkedSuccessShowsNothing() throws Exception {
        Shop.server.data().getAsJsonObject("home").addProperty("success", false);
        open();
        // With nothing to wait for, it runs 100 rounds of a 10 ms sleep plus idle, about a second,
        // so a reply would have had time to add views.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, panel.getChildCount());
    }

    @Test
    public void bottomBarTabsAndSearch() throws Exception {
        open();
        ViewGroup bar = home.findViewById(R.id.bottomBar);
        String[] titles = {"首页", "分类", "购物车", "我的"};
        int[] icons = {R.mipmap.ic_home2, R.mipmap.ic_category, R.mipmap.ic_cart, R.mipmap.ic_account};
        // Expected title size is 14 sp in pixels for this display, compared within 0.01.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                home.getResources().getDisplayMetrics());
        assertEquals(4, bar.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) child(bar, i, 1);
            assertEquals(titles[i], text(title));
            // Only the first tab is green 0xFF00B663; the others are grey 0xFF808080.
            assertEquals(i == 0 ? 0xFF00B663 : 0xFF808080, title.getCurrentTextColor());
            assertEquals(size, title.getTextSize(), 0.01);
            ImageView icon = (ImageView) child(bar, i, 0);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // The home tab belongs to this screen, so it starts nothing.
        bar.getChildAt(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        tapped(bar.getChildAt(1), Config.CATEGORY_URL);
        tapped(bar.getChildAt(2), Config.CART_URL);
        tapped(home.findViewById(R.id.search), Config.SEARCH_URL);
    }

    @Test
    public void scrollingTintsTheSearchBar() throws Exception {
        open();
        Point screen = new Point();
        home.getWindowManager().getDefaultDisplay().getSize(screen);
        int h = screen.y;
        View scroll = home.findViewById(R.id.contentView);
        View search = home.findViewById(R.id.searchLayout);
        // onScrollChanged is protected; reflection calls it directly, so no real content height or
        // fling is needed.
        java.lang.reflect.Method scrolled = View.class.getDeclaredMethod("onScrollChanged",
                int.class, int.class, int.class, int.class);
        scrolled.setAccessible(true);
        // y, then the alpha in front of 00b663: a quarter screen is 63 (3F), a 32nd 7 ("07").
        int[][] cases = {{h / 4, 63}, {h / 32, 7}, {-40, 0}, {h * 2, 255}, {h, 255}, {0, 0}};
        // The cases include negative y, expecting 0, and y of one or two screens, expecting 255,
        // which pins the clamping at both ends.
        for (int[] c : cases) {
            scrolled.invoke(scroll, 0, c[0], 0, 0);
            int color = ((ColorDrawable) search.getBackground()).getColor();
            // Alpha fills the top byte: 63 << 24 | 0x00B663 is 0x3F00B663.
            assertEquals("y=" + c[0] + " of " + h, c[1] << 24 | 0x00B663, color);
        }
    }

    private DataStorageDB session(String value) {
        DataStorageDB db = DataStorageDB.get(RuntimeEnvironment.getApplication());
        // Null skips the write and leaves whatever is stored.
        if (value != null) {
            db.setLocalStorageItem(Config.DOMAIN + "_session", value);
        }
        return db;
    }

    private View account() {
        // The fourth bottom-bar tab is the account tab.
        return child(home.findViewById(R.id.bottomBar), 3);
    }

    /** Waits for the login screen to open for request 10000 and returns its intent. */
    private Intent login() throws Exception {
        // The start for result shows up only after the asynchronous session check.
        Shop.until(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        assertEquals(LoginActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Config.MY_URL, started.intent.getStringExtra("url"));
        assertEquals("go", started.intent.getStringExtra("type"));
        shadowOf(home).getNextStartedActivity(); // the same start, in the plain list too
        return started.intent;
    }

    @Test
    public void withoutASessionLoginOpensAndItsResultOpensTheAccount() throws Exception {
        session("");
        open();
        account().performClick();
        Intent login = login();

        // Result code 0 opens nothing; code 1 with a url extra opens that url in MainActivity_.
        shadowOf(home).receiveResult(login, 0, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).receiveResult(login, 1, new Intent().putExtra("url", host + "account/orders"));
        opened(host + "account/orders");
    }

    @Test
    public void aValidSessionOpensTheAccount() throws Exception {
        // Shop.member registers the phone and returns a session the server accepts.
        session(Shop.member("13900000001"));
        open();
        account().performClick();
        // Nothing starts at click time; the account page opens only after the server confirms the
        // session.
        assertNull(shadowOf(home).getNextStartedActivity());
        Shop.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        opened(Config.MY_URL);
    }

    @Test
    public void aStaleSessionOpensLogin() throws Exception {
        session("nope");
        open();
        account().performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        login();
    }

    @Test
    public void aFailedCheckShowsError9003() throws Exception {
        session("nope");
        open();
        // Points the API at an address where the check request fails. The finally puts the host
        // back even if the wait throws, before restore runs.
        Config.API_HOST = "http://127.0.0.1:1/";
        try {
            account().performClick();
            Shop.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            Config.API_HOST = host;
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("出现错误，错误代码：9003", shadowOf(alert).getMessage().toString());
        // The error shows only the alert; neither the account page nor login opens.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
