/*
 * Shows an update prompt listing a version's content items, with an update button. The caller sets
 * a VersionResult and an UpdateAction before showing it. after() fills contentLayout with one text
 * view per item, styled as an underlined blue link when the item type is "link". Back and outside
 * taps cannot cancel the dialog. A click with updateType "confine" calls confine and leaves the
 * dialog open; any other type calls start and closes it.
 */
package com.soltafen.benefit.ygex.app.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltafen.benefit.ygex.app.R;
import com.soltafen.benefit.ygex.app.api.result.VersionContentResult;
import com.soltafen.benefit.ygex.app.api.result.VersionResult;
import com.soltafen.benefit.ygex.app.ui.UILinkTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_update)
public class UpdateFragment extends DialogFragment {

    @ViewById
    LinearLayout contentLayout;
    @ViewById
    Button update;

    /**
     * Held only in a field, not in arguments, so it is null after the system recreates the
     * fragment; after() then adds no items.
     */
    private VersionResult version;

    /**
     * Optional: each click checks it for null before calling it.
     */
    private UpdateAction updateAction;

    public void setVersion(VersionResult version) {
        this.version = version;
    }

    public void setUpdateAction(UpdateAction updateAction) {
        this.updateAction = updateAction;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 对话框尺寸
        Window window = getDialog().getWindow();
        if (window != null) {
            Activity activity = getActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px display, and
                // its height wraps the content.
                window.setLayout((int) (displayMetrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // 设置
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @AfterViews
    void after() {
        // 更新内容
        if (version != null && version.getContents() != null) {
            for (VersionContentResult item : version.getContents()) {
                // The type must equal "link" exactly, case-sensitive; any other value becomes
                // plain text.
                if (item.getType().equals("link")) {
                    UILinkTextView textView = new UILinkTextView(getContext());
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setText(item.getContent());
                    textView.setLink(item.getLink());

                    // 文字样式
                    textView.setTextSize(15);
                    textView.setTextColor(getResources().getColor(R.color.colorBlue));
                    // The underline is added to the paint's flags, so antialiasing stays.
                    textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    // Each view is appended, so running after() again on the same layout would add
                    // the items twice.
                    contentLayout.addView(textView);
                } else {
                    TextView textView = new TextView(getContext());
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setText(item.getContent());

                    // 文字样式
                    textView.setTextSize(15);

                    contentLayout.addView(textView);
                }
            }
        }

        // 更新按钮
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update type is read at click time from the current version object.
                if (version.getUpdateType().equals("confine")) {
                    // 强制
                    if (updateAction != null) {
                        // The dialog stays open and uncancelable, so a repeat click calls confine
                        // again.
                        updateAction.confine();
                    }
                } else {
                    if (updateAction != null) {
                        // start runs before the dialog is dismissed.
                        updateAction.start();
                    }

                    // 对话框
                    getDialog().dismiss();
                }
            }
        });
    }


    // ============================================================================================
    // inner
    // ============================================================================================

    public interface UpdateAction {
        // 开始
        void start();

        // 强制
        void confine();
    }

}
