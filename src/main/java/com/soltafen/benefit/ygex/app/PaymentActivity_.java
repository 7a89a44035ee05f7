/*
 * Subclass that binds the view fields of `PaymentActivity` and then runs its `after()`. During
 * `super.onCreate` it installs its own change notifier and registers itself on it, then restores
 * the previous one. Setting the content view afterwards fires that notifier, which leads to
 * `onViewChanged` looking up each view and calling `after()`. `IntentBuilder_` starts the screen
 * from a context, a platform fragment or a support fragment.
 */
package com.soltafen.benefit.ygex.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltafen.benefit.ygex.app.ui.UITitleBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentActivity_ extends PaymentActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // `init_` registers this activity on whichever notifier is current, which is this one. The
        // previous notifier is put back once `super.onCreate` returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap, so the overridden `setContentView` notifies this
        // activity's own listener and triggers the view binding.
        setContentView(R.layout.activity_payment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type surfaces as a `ClassCastException` at the
        // caller's assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so replacing the content view binds the fields again and
        // reruns `after()`.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // `after()` uses these fields directly, so each id must exist in the loaded layout.
        titleBar = ((UITitleBar) hasViews.internalFindViewById(R.id.titleBar));
        titleTxt = ((TextView) hasViews.internalFindViewById(R.id.titleTxt));
        amountLayout = ((ConstraintLayout) hasViews.internalFindViewById(R.id.amountLayout));
        amountTxt = ((TextView) hasViews.internalFindViewById(R.id.amountTxt));
        balanceLayout = ((ConstraintLayout) hasViews.internalFindViewById(R.id.balanceLayout));
        balanceTxt = ((TextView) hasViews.internalFindViewById(R.id.balanceTxt));
        balanceMethodRio = ((RadioButton) hasViews.internalFindViewById(R.id.balanceMethodRio));
        wechatMethodRio = ((RadioButton) hasViews.internalFindViewById(R.id.wechatMethodRio));
        alipayMethodRio = ((RadioButton) hasViews.internalFindViewById(R.id.alipayMethodRio));
        payBtn = ((Button) hasViews.internalFindViewById(R.id.payBtn));
        // Runs only once all ten fields are assigned.
        after();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PaymentActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context.
         * A non-Activity context falls back to plain `startActivity`, so no result ever comes
         * back. The support-fragment branch does not pass `lastOptions`.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
