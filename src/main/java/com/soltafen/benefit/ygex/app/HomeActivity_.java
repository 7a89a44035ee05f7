/*
 * Subclass of HomeActivity that wires its views. onCreate registers it with a notifier and sets
 * the activity_home layout. Each setContentView call then fires onViewChanged, which looks up the
 * five views by id and calls after(). IntentBuilder_ and the intent() factories build intents that
 * start this class from a context, a framework fragment or a support fragment.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltafen.benefit.ygex.app.ui.UIBottomBar;
import com.soltafen.benefit.ygex.app.ui.UIScrollView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_
  extends HomeActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and super.onCreate, so the listener registered
    // in init_ lands on this activity's notifier. The previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_home);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies, so each call re-runs the view lookups and after().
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

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * There is one factory for each kind of caller, matching the IntentBuilder_ constructors. The
   * fragment versions use the fragment's activity as the context.
   */
  public static HomeActivity_.IntentBuilder_ intent(Context context) {
    return new HomeActivity_.IntentBuilder_(context);
  }

  public static HomeActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new HomeActivity_.IntentBuilder_(fragment);
  }

  public static HomeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new HomeActivity_.IntentBuilder_(supportFragment);
  }

  /**
   * after() reads all five fields, so it is called only after every lookup is assigned.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    contentPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.contentPanel));
    bottomBar = ((UIBottomBar) hasViews.internalFindViewById(R.id.bottomBar));
    contentView = ((UIScrollView) hasViews.internalFindViewById(R.id.contentView));
    searchLayout = ((ConstraintLayout) hasViews.internalFindViewById(R.id.searchLayout));
    search = ((EditText) hasViews.internalFindViewById(R.id.search));
    after();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_>
  {

    private android.support.v4.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, HomeActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), HomeActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
      super(fragmentSupport.getActivity(), HomeActivity_.class);
      fragmentSupport_ = fragmentSupport;
    }

    /**
     * The result goes to the support fragment if there is one, then to the framework fragment,
     * then to an Activity context. A plain context cannot receive a result, so it starts the
     * activity normally.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context 
              instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }


  }

}
