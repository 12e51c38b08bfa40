/*
 * Butter Knife view binding for TestActivity. The constructor looks up each required view under
 * the given root, fills the one bound field and attaches a debouncing click listener per button,
 * keeping each view so unbind can detach it. The ids must exist in the inflated layout, and unbind
 * may run only once: it clears target first, so a second call throws.
 */
package com.lanvenex.cast.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvenex.cast.R;

public class TestActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind treats it as its once-only flag.
   */
  private TestActivity target;

  /**
   * Each stored view is held only so unbind can remove its listener and drop the reference.
   */
  private View switchHippyEnvView;

  private View goHippyView;

  private View goLoginView;

  private View goNetAccessView;

  private View dologUploadView;

  private View goHistoryView;

  private View goProjectionView;

  private View disconnectView;

  private View goH5View;

  public TestActivity_ViewBinding(TestActivity testActivity, View view) {
    this.target = testActivity;

    // findRequiredView throws if the id is absent from the layout, and the description string is
    // what that error reports.
    View view1 = Utils.findRequiredView(view, R.id.test_hippy_env_mode, "field 'mSwitchHippyEnvButton' and method 'switchHippyEnv'");
    // castView checks that the found view is a Button, so a layout using another widget type fails
    // here rather than at first use.
    testActivity.mSwitchHippyEnvButton = Utils.castView(view1, R.id.test_hippy_env_mode, "field 'mSwitchHippyEnvButton'", Button.class);
    this.switchHippyEnvView = view1;
    // Each listener receives both the binding and the activity, so the view keeps the activity
    // reachable until unbind clears the listener.
    view1.setOnClickListener(new HippyEnvClickListener(this, testActivity));

    View view2 = Utils.findRequiredView(view, R.id.test_start_hippy_page, "method 'goHippyPage'");
    this.goHippyView = view2;
    view2.setOnClickListener(new HippyPageClickListener(this, testActivity));

    View view3 = Utils.findRequiredView(view, R.id.test_show_login, "method 'goLoginPage'");
    this.goLoginView = view3;
    view3.setOnClickListener(new LoginPageClickListener(this, testActivity));

    View view4 = Utils.findRequiredView(view, R.id.test_net_access, "method 'goNetAccessPage'");
    this.goNetAccessView = view4;
    view4.setOnClickListener(new NetAccessPageClickListener(this, testActivity));

    View view5 = Utils.findRequiredView(view, R.id.test_log_upload, "method 'dologUpload'");
    this.dologUploadView = view5;
    view5.setOnClickListener(new LogUploadClickListener(this, testActivity));

    View view6 = Utils.findRequiredView(view, R.id.test_show_history, "method 'goHistoryPage'");
    this.goHistoryView = view6;
    view6.setOnClickListener(new HistoryPageClickListener(this, testActivity));

    View view7 = Utils.findRequiredView(view, R.id.test_projection_video, "method 'goProjectionVideo'");
    this.goProjectionView = view7;
    view7.setOnClickListener(new ProjectionVideoClickListener(this, testActivity));

    View view8 = Utils.findRequiredView(view, R.id.test_disconnect_network, "method 'disconnectNetwork'");
    this.disconnectView = view8;
    view8.setOnClickListener(new NetworkDisconnectClickListener(this, testActivity));

    View view9 = Utils.findRequiredView(view, R.id.test_go_h5, "method 'goH5Page'");
    this.goH5View = view9;
    view9.setOnClickListener(new H5PageClickListener(this, testActivity));
  }

  @Override
  public void unbind() {
    TestActivity testActivity = this.target;
    if (testActivity != null) {
      this.target = null;
      testActivity.mSwitchHippyEnvButton = null;
      // Listeners are removed before the references are dropped, so the views no longer reach the
      // activity through them.
      this.switchHippyEnvView.setOnClickListener(null);
      this.switchHippyEnvView = null;
      this.goHippyView.setOnClickListener(null);
      this.goHippyView = null;
      this.goLoginView.setOnClickListener(null);
      this.goLoginView = null;
      this.goNetAccessView.setOnClickListener(null);
      this.goNetAccessView = null;
      this.dologUploadView.setOnClickListener(null);
      this.dologUploadView = null;
      this.goHistoryView.setOnClickListener(null);
      this.goHistoryView = null;
      this.goProjectionView.setOnClickListener(null);
      this.goProjectionView = null;
      this.disconnectView.setOnClickListener(null);
      this.disconnectView = null;
      this.goH5View.setOnClickListener(null);
      this.goH5View = null;
      return;
    }
    // Reached only when target is already null, meaning unbind ran before.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
