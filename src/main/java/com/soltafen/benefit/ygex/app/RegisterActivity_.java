/*
 * Subclass of RegisterActivity that sets the sign-up layout, looks up each view by id into the
 * parent's fields, and then calls after(). onCreate swaps in this instance's notifier so that
 * init_ registers the activity with it, then restores the previous notifier. Only after that does
 * it set the content view, and the notify step there runs onViewChanged. The static intent()
 * methods return an IntentBuilder_ aimed at this class, built from a Context or from either kind
 * of Fragment.
 */
package com.soltafen.benefit.ygex.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltafen.benefit.ygex.app.ui.UITitleBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_ extends RegisterActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s static registration land on onViewChangedNotifier_ rather than on
        // whichever notifier was current; the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so view binding and after() run only once the
        // activity is created.
        setContentView(R.layout.activity_register);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies after the content is set, so onViewChanged looks up
     * views in the new layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Every field is assigned before after() runs, and after() relies on this when it attaches
     * listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleBar = (UITitleBar) hasViews.internalFindViewById(R.id.titleBar);
        phoneTxt = (EditText) hasViews.internalFindViewById(R.id.phoneTxt);
        imageCaptchaTxt = (EditText) hasViews.internalFindViewById(R.id.imageCaptchaTxt);
        imageCaptchaImg = (ImageView) hasViews.internalFindViewById(R.id.imageCaptchaImg);
        smsCaptchaTxt = (EditText) hasViews.internalFindViewById(R.id.smsCaptchaTxt);
        smsCaptchaBtn = (Button) hasViews.internalFindViewById(R.id.smsCaptchaBtn);
        cardNoTxt = (EditText) hasViews.internalFindViewById(R.id.cardNoTxt);
        submitBtn = (Button) hasViews.internalFindViewById(R.id.submitBtn);
        loginLab = (TextView) hasViews.internalFindViewById(R.id.loginLab);
        after();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Uses the first starter available: a support Fragment, then a platform Fragment, then an
         * Activity context. A plain Context cannot receive a result, so it starts the activity
         * normally and requestCode is dropped. The support Fragment path passes no options.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
