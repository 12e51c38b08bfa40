/*
 * Maps an HTTP result to the sender: status 200 calls onSuccess, and any other status calls
 * onFailure whatever the message or Throwable.
 */
package com.tencent.odk.exception;

import com.tencent.odk.client.utils.ResultCallback;

class ReportCallback implements ResultCallback {

  final ReportSender sender;

  ReportCallback(ReportSender sender) {
    this.sender = sender;
  }

  @Override
  public void onResult(int id, String message, Throwable reason) {
    if (id == 200) {
      sender.onSuccess();
    } else {
      sender.onFailure();
    }
  }

}
