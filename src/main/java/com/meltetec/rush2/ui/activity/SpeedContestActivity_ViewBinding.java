package com.meltetec.rush2.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltetec.rush2.R;

/**
 * Binds the activity's share button and rule text view; unbind() releases them so the activity is
 * not kept alive through these fields.
 */
public class SpeedContestActivity_ViewBinding implements Unbinder {
  private SpeedContestActivity target;

  @UiThread
  public SpeedContestActivity_ViewBinding(SpeedContestActivity target) {
    // The window's decor view is the lookup root, so any view in the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpeedContestActivity_ViewBinding(SpeedContestActivity target, View source) {
    this.target = target;

    target.btn_share = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btn_share'", Button.class);
    target.tvRule = Utils.findRequiredViewAsType(source, R.id.textView6, "field 'tvRule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeedContestActivity target = this.target;
    // A second unbind is treated as a caller error, not ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_share = null;
    target.tvRule = null;
  }
}
