/*
 * Subclass that wires UpdateFragment's two view fields and runs its after(), plus a builder that
 * creates it. onCreate registers this instance with its own OnViewChangedNotifier, and
 * onCreateView keeps the inflated layout. onViewCreated fires the notifier, which calls
 * onViewChanged to find contentLayout and update by id and then call after(). onDestroyView drops
 * the layout and view references.
 */
package com.soltafen.benefit.ygex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soltafen.benefit.ygex.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateFragment_ extends UpdateFragment implements HasViews, OnViewChangedListener
{
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Dialogs should be created through this builder or class; a plain UpdateFragment never has
     * its views looked up or after() called.
     */
    public static UpdateFragment_.FragmentBuilder_ builder() {
        return new UpdateFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier lets the static registration in init_ reach it. The
        // previous notifier is put back so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Lookups return null when no layout is held, before creation or after destruction.
        return this.contentView_ == null?null:(T) this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_update only when the superclass returns no view.
        if(this.contentView_ == null)
            this.contentView_ = inflater.inflate(R.layout.fragment_update, container, false);
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Clearing these lets the destroyed view be released while the fragment lives on.
        this.contentLayout = null;
        this.update = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.contentLayout = (LinearLayout)hasViews.internalFindViewById(R.id.contentLayout);
        this.update = (Button)hasViews.internalFindViewById(R.id.update);
        // after() runs on each new view, so items are added to that view's fresh contentLayout.
        after();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<UpdateFragment_.FragmentBuilder_, UpdateFragment>
    {
        @Override
        public UpdateFragment build() {
            UpdateFragment_ fragment_ = new UpdateFragment_();
            // The builder's args become the fragment arguments, but UpdateFragment reads none of
            // them, so the version and action still come through its setters.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
