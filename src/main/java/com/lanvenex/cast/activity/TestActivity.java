/*
 * Debug menu whose buttons, wired through TestActivity_ViewBinding, open test screens, fire
 * one-off cast and log-upload actions, and toggle the Hippy engine between debug and online modes.
 * Each handler stands alone; the only shared state is EngineRegistry's debug flag, which onCreate
 * reads to label the toggle button.
 */
package com.lanvenex.cast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvenex.cast.R;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.logupload.LogUploadRequestBuilder;
import com.lanvenex.cast.transport.CastDeviceManager;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastPlayMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionVideoInfo;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.lanvenex.transmissionsdk.api.model.TmMessageHead;

public class TestActivity extends AppCompatActivity {

  /**
   * Its label names the mode a tap would switch to, not the current mode.
   */
  @BindView(R.id.test_hippy_env_mode)
  Button mSwitchHippyEnvButton;

  @OnClick(R.id.test_start_hippy_page)
  void goHippyPage() {
    Intent intent = new Intent();
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setClass(this, HomeActivity.class);
    // Starts HomeActivity with the same entry module extra that the splash screen passes.
    intent.putExtra("hippy_module", CommInfoManager.getInstance().getEntryModule());
    startActivity(intent);
  }

  @OnClick(R.id.test_net_access)
  void goNetAccessPage() {
    startActivity(new Intent(this, TestConnectionActivity.class));
  }

  @OnClick(R.id.test_show_login)
  void goLoginPage() {
    startActivity(new Intent(this, TestLoginActivity.class));
  }

  @OnClick(R.id.test_log_upload)
  void dologUpload() {
    // The upload result is passed to an UploadLogListener built with this activity.
    LogUploadRequestBuilder.createLogRequest(this, 102, true).upload(new UploadLogListener(this));
  }

  @OnClick(R.id.test_show_history)
  void goHistoryPage() {
    startActivity(new Intent(this, TestHistoryActivity.class));
  }

  @OnClick(R.id.test_projection_video)
  void goProjectionVideo() {
    // Sends a fixed sample play request through CastDeviceManager, with hard-coded cid and vid
    // values and their titles.
    CastPlayMessage castPlayMessage = new CastPlayMessage();
    castPlayMessage.videoInfo = new ProjectionVideoInfo();
    castPlayMessage.videoInfo.cid = "79npj83isb0ylvq";
    castPlayMessage.videoInfo.cid_title = "怒晴湘西";
    castPlayMessage.videoInfo.vid = "l0029fi58lh";
    castPlayMessage.videoInfo.vid_title = "怒晴湘西_01";
    CastDeviceManager.getInstance().sendMessage2(castPlayMessage);
  }

  @OnClick(R.id.test_disconnect_network)
  void disconnectNetwork() {
    // The head fields are written into the message's own head object, so no separate head needs
    // attaching before sending.
    TmMessage msg = new TmMessage();
    TmMessageHead head = msg.head;
    head.from = "cast";
    head.cmd = "setting";
    msg.put("item", "disconnect_network");

    CastDeviceManager.getInstance().sendMessage2(msg);
  }

  @OnClick(R.id.test_go_h5)
  void goH5Page() {
    Intent intent = new Intent();
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The page address travels in the intent action, not in the intent data.
    intent.setClass(this, H5Activity.class);
    intent.setAction("https://www.iqiyi.com/v_19rr2aesjs.html");
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_test);

    ButterKnife.bind(this);

    // The label shows the opposite of the current mode, matching what switchHippyEnv writes.
    if (EngineRegistry.isDebugMode()) {
      mSwitchHippyEnvButton.setText(R.string.online_env);
    } else {
      mSwitchHippyEnvButton.setText(R.string.debug_env);
    }
  }

  @OnClick(R.id.test_hippy_env_mode)
  void switchHippyEnv() {
    // Flips the flag and relabels the button together, so the text keeps naming the other mode: in
    // debug mode a tap selects online mode and shows debug_env.
    if (EngineRegistry.isDebugMode()) {
      EngineRegistry.setDebugMode(false);
      mSwitchHippyEnvButton.setText(R.string.debug_env);
    } else {
      EngineRegistry.setDebugMode(true);
      mSwitchHippyEnvButton.setText(R.string.online_env);
    }
  }
}
