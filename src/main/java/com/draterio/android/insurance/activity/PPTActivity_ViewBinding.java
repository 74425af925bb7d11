/*
 * Binds PPTActivity's layout views and click handlers for ButterKnife. The constructor looks up
 * each view by id under the given root, stores it in the activity's fields and routes clicks on
 * rl_close and pb_load to onViewClicked through debouncing listeners. unbind clears those fields
 * and listeners, and can run only once per binding.
 */
package com.draterio.android.insurance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draterio.android.insurance.R;

public class PPTActivity_ViewBinding implements Unbinder {
  private PPTActivity target;

  /**
   * Holds the rl_close view so unbind can remove its listener.
   */
  private View view2131230937;

  /**
   * Holds the pb_load view, which has no field in the activity and is kept only for unbind.
   */
  private View view2131230917;

  @UiThread
  public PPTActivity_ViewBinding(PPTActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PPTActivity_ViewBinding(final PPTActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field and method when the layout lacks rl_close.
    view = Utils.findRequiredView(source, R.id.rl_close, "field 'mRlClose' and method 'onViewClicked'");
    target.mRlClose = Utils.castView(view, R.id.rl_close, "field 'mRlClose'", RelativeLayout.class);
    view2131230937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRemotePptRoot = Utils.findRequiredViewAsType(source, R.id.remote_ppt_root, "field 'mRemotePptRoot'", RelativeLayout.class);
    target.mFlayout = Utils.findRequiredViewAsType(source, R.id.flayout, "field 'mFlayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.pb_load, "method 'onViewClicked'");
    view2131230917 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PPTActivity target = this.target;
    // A second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlClose = null;
    target.mRemotePptRoot = null;
    target.mFlayout = null;

    view2131230937.setOnClickListener(null);
    view2131230937 = null;
    view2131230917.setOnClickListener(null);
    view2131230917 = null;
  }
}
