/*
 * One activity serves the login, logout and account-cancel panels; the intent action chooses the
 * layout, and unknown actions close the screen. Button taps call AccountManager, passing this
 * activity as the LoginListener for callbacks. Login and logout results are sent out as
 * AccountEvent messages before the screen finishes. Because the activity is an
 * ActivityResultRegistrar, login flows can register observers here and receive onActivityResult.
 * On the login panel, agreement links open H5Activity, and QQ and WX login are blocked until the
 * agreement box is ticked.
 */
package com.lanvenex.cast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenex.cast.R;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.business.account.AccountEvent;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.accountmanager.LoginListener;
import com.lanvenex.cast.framework.core.login.handler.ActivityResultObserver;
import com.lanvenex.cast.framework.core.login.handler.ActivityResultRegistrar;

import java.util.ArrayList;
import java.util.List;

public class LoginBaseActivity extends Activity
    implements View.OnClickListener, LoginListener, ActivityResultRegistrar {

  public static final String ACTION_ACCOUNT_CANCEL = "accountcancel";
  public static final String ACTION_LOGIN = "login";
  public static final String ACTION_LOGOUT = "logout";

  /**
   * Created lazily on the first registration and cleared in onDestroy; stays null if nothing
   * registers.
   */
  private List<ActivityResultObserver> activityResultObservers;

  /**
   * Assigned only when the login layout is shown, so on the other panels it stays null.
   */
  private CheckBox agreementCheckBox;
  /**
   * Bound to the main looper, so the toast runnables posted from callbacks run on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Called from onCreate and from onNewIntent, so a reused instance switches to the panel for the
   * new action.
   */
  private void showUiForIntent(Intent intent) {
    PLog.error("LoginBaseActivity", "initUI");
    if (intent != null) {
      if (ACTION_LOGIN.equals(intent.getAction())) {
        setContentView(R.layout.accounts_activity_login_pannel);
        setupAgreementText();
      } else if (ACTION_LOGOUT.equals(intent.getAction())) {
        setContentView(R.layout.accounts_activity_logout_pannel);
      } else if (ACTION_ACCOUNT_CANCEL.equals(intent.getAction())) {
        setContentView(R.layout.accounts_activity_account_cancel);
      } else {
        //Not an valid command, just finish this activity
        PLog.error("LoginBaseActivity", "invalid action, force finish: " + intent.getAction());
        finish();
      }
    } else {
      PLog.error("LoginBaseActivity", "no intent, force finish");
      finish();
    }
  }

  /**
   * With no checkbox (non-login panels) the check passes. An unticked box shows a toast and
   * returns false.
   */
  private boolean isAgreementChecked() {
    boolean isChecked = true;
    if (agreementCheckBox != null) {
      isChecked = agreementCheckBox.isChecked();
      if (!isChecked) {
        Toast.makeText(this, getString(R.string.login_nemo_agreement_tips), Toast.LENGTH_SHORT)
            .show();
      }
    }
    return isChecked;
  }

  private void setupAgreementText() {

    //设置可点击链接
    TextView agreementView = (TextView) findViewById(R.id.agreement_text);
    if (agreementView != null) {
      agreementView.setMovementMethod(LinkMovementMethod.getInstance());
      // The agreement string is HTML; each link span in it is swapped for UrlClickableSpan so taps
      // open inside the app.
      Spannable spannable = (Spannable) new SpannableString(Html.fromHtml(getString(R.string.nemo_agreement)));
      URLSpan[] urlSpanArr = spannable.getSpans(0, spannable.length(), URLSpan.class);
      for (URLSpan urlSpan : urlSpanArr) {
        int urlStart = spannable.getSpanStart(urlSpan);
        int urlEnd = spannable.getSpanEnd(urlSpan);
        // The old span is removed before the new one is set on the same range, so a tap runs only
        // one handler.
        spannable.removeSpan(urlSpan);
        UrlClickableSpan span = new UrlClickableSpan(urlSpan.getURL());
        spannable.setSpan(span, urlStart, urlEnd, 0);
      }
      // A highlight color of 0 means no tint is drawn over a link while it is pressed.
      agreementView.setHighlightColor(0);
      agreementView.setText(spannable);
    }

    //checkbox点击color透明度
    agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
    // No null check here: the login layout must contain agreement_checkbox.
    agreementCheckBox.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {

          if (!isChecked) {
            agreementCheckBox.setAlpha(0.5f);
          } else {
            agreementCheckBox.setAlpha(1f);
          }
        });
  }

  /**
   * Forwards every result to each registered observer in registration order, after the base class
   * has handled it.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (activityResultObservers != null) {
      for (ActivityResultObserver resultHandler : activityResultObservers) {
        resultHandler.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void onCancelFailed(int errorCode) {
    PLog.info("LoginBaseActivity", "onCancelFailed");

    // Posted through the handler so the toast shows even though the screen is logging out and
    // finishing right after.
    handler.post(new LoginNoticeToast(this));

    AccountManager.getInstance().logout(this, getPageName(), this);
    finish();
  }

  @Override
  public void onCancelSuccess() {
    //注销成功， 跳转登录
    PLog.info("LoginBaseActivity", "onCancelSuccess");

    handler.post(new LoginTipToast(this));
    Intent intent = new Intent();
    intent.setClass(this, LoginBaseActivity.class);
    intent.setAction(ACTION_LOGIN);
    // NEW_TASK makes the start work from this context. This activity is not finished here, so it
    // remains until something else closes it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_qqlogin:
        if (isAgreementChecked()) {
          AccountManager.getInstance()
              .loginQq(this, getPageName(), this, this);
        }
        break;

      case R.id.btn_wxlogin:
        if (isAgreementChecked()) {
          AccountManager.getInstance().loginWx(this, getPageName(), this);
        }
        break;

      case R.id.dismiss_button:
      case R.id.login_pannel_container:
        PLog.info("LoginBaseActivity", "onClick dismiss");
        finish();
        break;

      case R.id.btn_logout:
        if (AccountManager.getInstance().isLoggedIn()) {
          AccountManager.getInstance().logout(this, getPageName(), this);
        } else {
          PLog.warn("LoginBaseActivity", "already logout, do nothing");
          finish();
        }
        break;

      case R.id.btn_cancel:
        // The result arrives through onCancelSuccess or onCancelFailed.
        AccountManager.getInstance().cancelLogin((LoginListener) this);
        break;

      case R.id.btn_cancel_logout:
        // finish runs straight after starting logout, without waiting for the onLogout callback.
        AccountManager.getInstance().logout(this, getPageName(), this);
        finish();
        break;

      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PLog.info("LoginBaseActivity", "onCreate");
    showUiForIntent(getIntent());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    PLog.info("LoginBaseActivity", "onDestroy");
    if (activityResultObservers != null) {
      activityResultObservers.clear();
    }
  }

  @Override
  public void onLoginFailed(int loginErrorCode) {
    PLog.error("LoginBaseActivity", "onLoginFailed:" + loginErrorCode);

    // Code 1002 only shows the authorizing toast and keeps the screen open.
    if (loginErrorCode == 1002) {
      Toast.makeText(this, getString(R.string.login_nemo_authorizing_tips), Toast.LENGTH_SHORT).show();

    } else if (loginErrorCode == 1120) {
      // Code 1120 opens the account-cancel panel in a new instance. Any other code sends the
      // failure event and closes with RESULT_CANCELED.
      Intent intent = new Intent();
      intent.setClass(this, LoginBaseActivity.class);
      intent.setAction(ACTION_ACCOUNT_CANCEL);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);

    } else {
      new AccountEvent("onLogFail").send();

      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public void onLoginSuccess(AccountInfo accountInfo) {
    PLog.info("LoginBaseActivity", "onLoginSuccess:" + accountInfo);

    new AccountEvent("onLogin", accountInfo).send();

    // The caller is given RESULT_OK after the success event has been sent.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onLogout() {
    PLog.info("LoginBaseActivity", "onLogout");

    new AccountEvent("onLogout").send();
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PLog.info("LoginBaseActivity", "onNewIntent");
    showUiForIntent(intent);
  }

  @Override
  protected void onPause() {
    PLog.info("LoginBaseActivity", "onPause");
    super.onPause();
  }

  @Override
  protected void onStop() {
    PLog.info("LoginBaseActivity", "onStop");
    super.onStop();
  }

  protected String getPageName() {
    return "LoginPage";
  }

  /**
   * Link span used by the agreement text. A tap opens H5Activity with the link's URL as the intent
   * action, which is where H5Activity.getUrl reads it.
   */
  private class UrlClickableSpan extends ClickableSpan {

    private String url;

    public UrlClickableSpan(String url) {
      this.url = url;
    }

    @Override
    public void onClick(View widget) {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClass(LoginBaseActivity.this, H5Activity.class);
      intent.setAction(url);
      startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      // The link keeps its default styling but has no underline.
      ds.setUnderlineText(false);
    }
  }

  @Override
  public synchronized void registerObserver(ActivityResultObserver resultObserver) {
    if (resultObserver == null) {
      return;
    }
    if (activityResultObservers == null) {
      activityResultObservers = new ArrayList<>();
    }
    activityResultObservers.add(resultObserver);
  }
}
