/*
 * Subclass that wires PasswordFragment's view fields and runs its after(), plus a builder that
 * creates it. onCreate registers this instance with its own OnViewChangedNotifier, and
 * onCreateView keeps the inflated layout. onViewCreated fires the notifier, which calls
 * onViewChanged to look up the four views by id and then call after(). onDestroyView clears the
 * layout and view fields so they don't outlive the view.
 */
package com.soltafen.benefit.ygex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.soltafen.benefit.ygex.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswordFragment_ extends PasswordFragment implements HasViews, OnViewChangedListener
{
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Dialogs should be created through this builder or class; a plain PasswordFragment gets no
     * view lookup and no after() call.
     */
    public static PasswordFragment_.FragmentBuilder_ builder() {
        return new PasswordFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in init_ attach this fragment to its own
        // notifier. Restoring the previous notifier afterwards leaves other components'
        // registrations with theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then yield
        // null fields.
        return this.contentView_ == null?null:(T) this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, fragment_password is inflated instead.
        if(this.contentView_ == null)
            this.contentView_ = inflater.inflate(R.layout.fragment_password, container, false);
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        this.priceLab = null;
        this.passwordTxt = null;
        this.loadingImg = null;
        this.loadingLab = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only this fragment's notifier, which leads to onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.priceLab = (TextView)hasViews.internalFindViewById(R.id.priceLab);
        this.passwordTxt = (GridPasswordView)hasViews.internalFindViewById(R.id.passwordTxt);
        this.loadingImg = (ImageView)hasViews.internalFindViewById(R.id.loadingImg);
        this.loadingLab = (TextView)hasViews.internalFindViewById(R.id.loadingLab);
        // after() runs on each new view, so the grid listener and price label are set again every
        // time the view is created.
        after();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<PasswordFragment_.FragmentBuilder_, PasswordFragment>
    {
        @Override
        public PasswordFragment build() {
            PasswordFragment_ fragment_ = new PasswordFragment_();
            // The builder's args become the fragment arguments, but PasswordFragment reads none of
            // them, so the payment data must still go through its setters.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
