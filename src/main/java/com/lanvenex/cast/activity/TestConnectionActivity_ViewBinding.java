/*
 * Butter Knife binding for TestConnectionActivity. It fills the log view and the two input fields,
 * and attaches debouncing click listeners to the Bluetooth and AP buttons, keeping those two views
 * so unbind can detach them. unbind nulls the activity's fields, which appendLog tolerates by
 * checking for null, and throws if called a second time.
 */
package com.lanvenex.cast.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvenex.cast.R;

public class TestConnectionActivity_ViewBinding implements Unbinder {
  private TestConnectionActivity target;

  private View btConnectView;

  private View apConnectView;

  public TestConnectionActivity_ViewBinding(TestConnectionActivity testConnectionActivity, View view) {
    this.target = testConnectionActivity;

    // findRequiredViewAsType fails with the field description if the id is missing or the view has
    // the wrong type.
    testConnectionActivity.mLogView = Utils.findRequiredViewAsType(view, R.id.textview_logs, "field 'mLogView'", TextView.class);

    testConnectionActivity.mLoginSSID = Utils.findRequiredViewAsType(view, R.id.test_ap_ssid, "field 'mLoginSSID'", EditText.class);

    testConnectionActivity.mLoginPwd = Utils.findRequiredViewAsType(view, R.id.test_ap_pwd, "field 'mLoginPwd'", EditText.class);

    View view1 = Utils.findRequiredView(view, R.id.test_bt_connect, "method 'btConnect'");
    this.btConnectView = view1;
    view1.setOnClickListener(new BtConnectClickListener(this, testConnectionActivity));

    View view2 = Utils.findRequiredView(view, R.id.test_ap_connect, "method 'apConenct'");
    this.apConnectView = view2;
    view2.setOnClickListener(new ApConnectClickListener(this, testConnectionActivity));
  }

  @Override
  public void unbind() {
    TestConnectionActivity testConnectionActivity = this.target;
    if (testConnectionActivity != null) {
      this.target = null;
      testConnectionActivity.mLogView = null;
      testConnectionActivity.mLoginSSID = null;
      testConnectionActivity.mLoginPwd = null;
      // Listeners go before the references so the buttons stop reaching the activity.
      this.btConnectView.setOnClickListener(null);
      this.btConnectView = null;
      this.apConnectView.setOnClickListener(null);
      this.apConnectView = null;
      return;
    }
    // target is cleared on the first call, so any later call lands here.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
