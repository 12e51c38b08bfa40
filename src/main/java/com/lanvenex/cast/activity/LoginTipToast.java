/*
 * A Runnable that shows a short toast with the activity's login_not_login string; it takes the
 * text from the activity but shows it on the application context.
 */
package com.lanvenex.cast.activity;

import android.widget.Toast;

import com.lanvenex.cast.R;
import com.lanvenex.cast.base.utils.AppContext;

class LoginTipToast implements Runnable {
    final LoginBaseActivity activity;

    LoginTipToast(LoginBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(AppContext.getContext(), activity.getString(R.string.login_not_login), Toast.LENGTH_SHORT).show();
    }
}
