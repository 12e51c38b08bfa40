/*
 * Connects UpgradeActivity to its layout. The constructor stores the dialog window, title texts,
 * scroll view and message layout in the activity. For the install and cancel buttons it both
 * stores the typed button and attaches a debounced listener, while the dismiss button only gets a
 * listener. The three clickable views are kept so unbind can detach their listeners; unbind nulls
 * target first and throws on a second call.
 */
package com.lanvenex.cast.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvenex.cast.R;

public class UpgradeActivity_ViewBinding implements Unbinder {
  private UpgradeActivity target;

  private View upgradeInstallView;

  private View upgradeCancelView;

  private View upgradeDismissView;

  public UpgradeActivity_ViewBinding(final UpgradeActivity target, View source) {
    this.target = target;

    View view;
    // mUpgradeWindow is a plain View, so findRequiredView needs no type cast here, unlike the
    // typed lookups that follow.
    target.mUpgradeWindow = Utils.findRequiredView(source, R.id.upgrade_window, "field 'mUpgradeWindow'");
    target.mUpgradeTitle = Utils.findRequiredViewAsType(source, R.id.upgrade_title, "field 'mUpgradeTitle'", TextView.class);
    target.mUpgradeSubTitle = Utils.findRequiredViewAsType(source, R.id.upgrade_sub_title, "field 'mUpgradeSubTitle'", TextView.class);
    target.mUpgradeMsgScrollView = Utils.findRequiredViewAsType(source, R.id.upgrade_msg_scrollview, "field 'mUpgradeMsgScrollView'", ScrollView.class);
    target.mUpgradeMessageLayout = Utils.findRequiredViewAsType(source, R.id.upgrade_message_layout, "field 'mUpgradeMessageLayout'", LinearLayout.class);
    // The install button is looked up once as a View for the listener and then cast with castView,
    // which fails if it is not a Button.
    view = Utils.findRequiredView(source, R.id.upgrade_install_btn, "field 'mUpgradeInstallBtn' and method 'onUpgradeInstall'");
    target.mUpgradeInstallBtn = Utils.castView(view, R.id.upgrade_install_btn, "field 'mUpgradeInstallBtn'", Button.class);
    upgradeInstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpgradeInstall();
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade_cancel_btn, "field 'mUpgradeCancelBtn' and method 'onUpgradeCancel'");
    target.mUpgradeCancelBtn = Utils.castView(view, R.id.upgrade_cancel_btn, "field 'mUpgradeCancelBtn'", Button.class);
    upgradeCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpgradeCancel();
      }
    });
    // The dismiss button has no field in the activity, so only its listener is set.
    view = Utils.findRequiredView(source, R.id.upgrade_dismiss_setting_btn, "method 'onUpgradeDismiss'");
    upgradeDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpgradeDismiss();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUpgradeWindow = null;
    target.mUpgradeTitle = null;
    target.mUpgradeSubTitle = null;
    target.mUpgradeMsgScrollView = null;
    target.mUpgradeMessageLayout = null;
    target.mUpgradeInstallBtn = null;
    target.mUpgradeCancelBtn = null;

    // Listeners are removed before the references are dropped, so the buttons stop holding
    // callbacks into the activity.
    upgradeInstallView.setOnClickListener(null);
    upgradeInstallView = null;
    upgradeCancelView.setOnClickListener(null);
    upgradeCancelView = null;
    upgradeDismissView.setOnClickListener(null);
    upgradeDismissView = null;
  }
}
