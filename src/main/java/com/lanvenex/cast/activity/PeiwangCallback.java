/*
 * Network callback that writes the network-setup request's result string or error message into
 * TestConnectionActivity's log view through appendLog.
 */
package com.lanvenex.cast.activity;

import com.lanvenex.cast.base.network.ResponseCallback;

class PeiwangCallback implements ResponseCallback<String> {

  final TestConnectionActivity activity;

  PeiwangCallback(TestConnectionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(String result) {
    activity.appendLog("配网请求返回：" + result);
  }

  @Override
  public void onError(Throwable e) {
    activity.appendLog("配网请求失败：" + e.getMessage());
  }
}
