/*
 * Error listener attached to each transport that ProjectionHelper.connect creates. It logs
 * failures whose payload is a TmReplyMessage. When a failed reply is for a play command, it tries
 * switchToWlan and, if that starts a reconnect, plays again instead of telling the app. All other
 * failures go to the listener set with setMessageListener.
 */
package com.lanvenex.projection.helper;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;

class DefaultMessageListener implements TransmissionErrorListener {
    final ProjectionHelper helper;

    DefaultMessageListener(ProjectionHelper projectionHelper) {
        this.helper = projectionHelper;
    }

    @Override
    public void onTransmissionFailed(DeviceWrapper deviceWrapper, Object obj, TransmissionException transmissionException) {
        if (obj instanceof TmReplyMessage) {
            TmReplyMessage tmReplyMessage = (TmReplyMessage) obj;
            if (transmissionException != null) {
                MyLog.info("ProjectionHelp", "defaultMessageListener Exception:" + tmReplyMessage.toString() + " Exception:" + transmissionException.getMessage());
                // The reply needs a head with a non-empty cmd and a body state of "play";
                // switchToWlan is checked last, so it only runs for such replies, and
                // getCurrentVideoInfo then reads from the transport that switch just created.
                if (!(tmReplyMessage.head == null || TextUtils.isEmpty(tmReplyMessage.head.cmd) || !TextUtils.equals(tmReplyMessage.body.optString("state"), "play") || !this.helper.switchToWlan(deviceWrapper))) {
                    this.helper.play(this.helper.getCurrentVideoInfo());
                    return;
                }
            } else {
                MyLog.info("ProjectionHelp", "defaultMessageListener:" + tmReplyMessage.toString());
            }
        }
        if (this.helper.messageListener != null) {
            this.helper.messageListener.onTransmissionFailed(deviceWrapper, obj, transmissionException);
        }
    }
}
