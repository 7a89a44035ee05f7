package com.soltafen.benefit.ygex.app;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;

import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.ui.UIWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.xwalk.core.XWalkNavigationHistory;

/**
 * 页面：商城网页页面<br />
 * Shows the "url" extra in a web view; the page's script reaches login, payment and the app's
 * storage through the "app" JavaScript interface.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    @ViewById
    UIWebView webView;

    private DataStorageDB db;

    @AfterViews
    void after() {
        db = DataStorageDB.get(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "app");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * UIWebView leaves Back to this activity: it goes back in the page's history while there is
     * one, else closes the screen.
     */
    @Override
    public void onBackPressed() {
        XWalkNavigationHistory history = webView.getNavigationHistory();
        if (history.canGoBack()) {
            history.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A finished login shows the url it returns; a paid order shows its callback page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.LoginRequestCode && resultCode == LoginActivity.LoginResultCodeSuccess) {
            webView.loadUrl(data.getStringExtra("url"));
        } else if (requestCode == PaymentActivity.PaymentRequestCode && resultCode == PaymentActivity.PaymentResultCodeSuccess) {
            webView.loadUrl(data.getStringExtra("callback"));
        }
    }

    /**
     * The object that the page's script calls; its storage calls are DataStorageDB's, so the page
     * shares them with the native screens.
     */
    class Bridge {

        @JavascriptInterface
        public void login(String url, String type) {
            LoginActivity_.intent(MainActivity.this).extra("url", url).extra("type", type)
                    .startForResult(LoginActivity.LoginRequestCode);
        }

        @JavascriptInterface
        public void pay(String sn, String callback) {
            PaymentActivity_.intent(MainActivity.this).extra("sn", sn).extra("callback", callback)
                    .startForResult(PaymentActivity.PaymentRequestCode);
        }

        @JavascriptInterface
        public String getLocalStorageItem(String key) {
            return db.getLocalStorageItem(key);
        }

        @JavascriptInterface
        public void setLocalStorageItem(String key, String value) {
            db.setLocalStorageItem(key, value);
        }

        @JavascriptInterface
        public void removeLocalStorageItem(String key) {
            db.removeLocalStorageItem(key);
        }

        @JavascriptInterface
        public String getSessionStorageItem(String key) {
            return db.getSessionStorageItem(key);
        }

        @JavascriptInterface
        public void setSessionStorageItem(String key, String value) {
            db.setSessionStorageItem(key, value);
        }

        @JavascriptInterface
        public void removeSessionStorageItem(String key) {
            db.removeSessionStorageItem(key);
        }
    }
}
