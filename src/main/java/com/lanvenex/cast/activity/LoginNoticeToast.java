/*
 * A Runnable that shows a short toast with the activity's login_qr string; the toast uses the
 * application context, so it does not depend on the activity's window.
 */
package com.lanvenex.cast.activity;

import android.widget.Toast;

import com.lanvenex.cast.R;
import com.lanvenex.cast.base.utils.AppContext;

class LoginNoticeToast implements Runnable {
    final LoginBaseActivity activity;

    LoginNoticeToast(LoginBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(AppContext.getContext(), activity.getString(R.string.login_qr), Toast.LENGTH_SHORT).show();
    }
}
