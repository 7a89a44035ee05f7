/*
 * Subclasses LoginActivity to fill its @ViewById fields and to start it. onCreate makes this
 * activity's notifier current while init_ registers the activity as a listener, then restores the
 * previous notifier and sets the layout. Each setContentView override then calls
 * notifyViewChanged, which invokes onViewChanged. onViewChanged looks up every field by id and
 * then calls after(). IntentBuilder_ launches the screen from a Context, a platform Fragment or a
 * support Fragment.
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

public final class LoginActivity_
        extends LoginActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration attaches the listener to whichever notifier is current, so init_ must run
        // after this swap. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers binding, so after() has already run by
        // the time onCreate returns.
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change rebinds the fields and reruns after(), which reattaches the handlers
        // and loads a fresh captcha.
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields are assigned before after() is called, because after() dereferences them
        // immediately to attach listeners.
        titleBar = ((UITitleBar) hasViews.internalFindViewById(R.id.titleBar));
        phoneTxt = ((EditText) hasViews.internalFindViewById(R.id.phoneTxt));
        imageCaptchaTxt = ((EditText) hasViews.internalFindViewById(R.id.imageCaptchaTxt));
        imageCaptchaImg = ((ImageView) hasViews.internalFindViewById(R.id.imageCaptchaImg));
        smsCaptchaTxt = ((EditText) hasViews.internalFindViewById(R.id.smsCaptchaTxt));
        smsCaptchaBtn = ((Button) hasViews.internalFindViewById(R.id.smsCaptchaBtn));
        submitBtn = ((Button) hasViews.internalFindViewById(R.id.submitBtn));
        registerLab = ((TextView) hasViews.internalFindViewById(R.id.registerLab));
        after();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Launchers are tried in a fixed order: support Fragment, then platform Fragment, then an
         * Activity context, and otherwise a plain start.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                // This branch passes no lastOptions, unlike the others.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else
            {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the screen
                        // is started without a request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
