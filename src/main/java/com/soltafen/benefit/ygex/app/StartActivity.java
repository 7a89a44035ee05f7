/*
 * Runs the start screen. It clears session storage, records there whether two other apps are
 * installed, reads this app's own versionCode, and asks the server for the latest version. A newer
 * version opens UpdateFragment as a dialog, which reports back through start() or confine().
 * Otherwise, or after start(), StartWaitCountDown waits one second, opens HomeActivity_ and
 * finishes this screen.
 */
package com.soltafen.benefit.ygex.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.soltafen.benefit.ygex.app.api.ApiBook;
import com.soltafen.benefit.ygex.app.api.ApiManager;
import com.soltafen.benefit.ygex.app.api.DefaultApiResult;
import com.soltafen.benefit.ygex.app.api.Result;
import com.soltafen.benefit.ygex.app.api.result.VersionResult;
import com.soltafen.benefit.ygex.app.db.DataStorageDB;
import com.soltafen.benefit.ygex.app.fragment.UpdateFragment;
import com.soltafen.benefit.ygex.app.fragment.UpdateFragment_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 启动页面
 */
@EActivity(R.layout.activity_start)
public class StartActivity extends AppCompatActivity implements UpdateFragment.UpdateAction {

    private DataStorageDB db;
    // The installed app's version, read from its package among the installed packages.
    private int versionCode;

    @AfterViews
    void after() {
        db = DataStorageDB.get(this);
        // Empties sessionStorage each time after() runs, so the flags written below describe the
        // current launch.
        db.getReadableDatabase().execSQL("delete from sessionStorage");

        /*判断是否安装支付宝和微信*/
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent aliIntent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed activity handles the alipays URI; that
        // case is stored as "false".
        ComponentName componentName = aliIntent.resolveActivity(getPackageManager());
        db.setSessionStorageItem("installAlipay", componentName != null ? "true" : "false");

        PackageManager manager = getPackageManager();
        // One pass over the installed packages serves two checks: a match on com.tencent.mm sets
        // installFlag, and the entry for this app's own package supplies versionCode.
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        boolean installFlag = false;
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                PackageInfo packageInfo = infos.get(i);
                String pn = packageInfo.packageName;
                if (pn.equals("com.tencent.mm")) {
                    installFlag = true;
                }
                if (pn.equals(getPackageName())) {
                    // If this package is absent from the list, versionCode stays 0, so any server
                    // version above 0 brings up the update dialog.
                    versionCode = packageInfo.versionCode;
                }
            }
        }
        db.setSessionStorageItem("installWechat", installFlag ? "true" : "false");

        /*检查升级*/
        ApiManager.get(ApiManager.api(ApiBook.class).version(), new DefaultApiResult<Result<VersionResult>>() {
            @Override
            public void result(Result<VersionResult> result) {
                // The update dialog appears only for a successful reply whose version number is
                // above the installed one. Otherwise the start screen just waits 1 s.
                if (result.isResult() && result.getData().getVersionNo() > versionCode) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    // Removes any fragment already tagged "dialog" in the same transaction, so two
                    // update dialogs are not stacked; addToBackStack lets Back pop this one.
                    Fragment prev = fm.findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    UpdateFragment updateFragment = UpdateFragment_.builder().build();
                    updateFragment.setVersion(result.getData());
                    updateFragment.setUpdateAction(StartActivity.this);
                    updateFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogDefault);
                    updateFragment.show(ft, "dialog");
                } else {
                    new StartWaitCountDown(StartActivity.this).start();
                }
            }
        });
    }

    /**
     * UpdateAction callback that continues to the home screen after the same one-second wait.
     */
    @Override
    public void start() {
        new StartWaitCountDown(this).start();
    }

    /**
     * UpdateAction callback that closes the start screen without opening the home screen.
     */
    @Override
    public void confine() {
        finish();
    }

    /*启动等待*/
    private static class StartWaitCountDown extends CountDownTimer {
        private Activity activity;

        /**
         * Total time and interval are both 1000 ms, so onTick has nothing to do and onFinish fires
         * after about one second.
         */
        StartWaitCountDown(Activity activity) {
            super(1000, 1000);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Finishing right after the launch keeps Back on the home screen from returning here.
            activity.startActivity(new Intent(activity, HomeActivity_.class));
            activity.finish();
        }
    }
}
