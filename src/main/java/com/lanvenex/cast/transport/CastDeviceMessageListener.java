/*
 * Handles incoming messages, which arrive through onTransmissionFailed: the payload, a raw String
 * parsed with TmReplyMessage.build or a ready TmReplyMessage, is dispatched on its head cmd.
 * cast_connect marks the sending device connected in CastDeviceManager, any other command goes to
 * the TvMessageHandler registered for it in the constructor, and empty or unknown commands are
 * only logged.
 */
package com.lanvenex.cast.transport;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.transport.message.DeviceUpdateHandler;
import com.lanvenex.cast.transport.message.PlayControlHandler;
import com.lanvenex.cast.transport.message.PosSyncHandler;
import com.lanvenex.cast.transport.message.SettingMessageHandler;
import com.lanvenex.cast.transport.message.TvMessageHandler;
import com.lanvenex.cast.transport.message.VolumeHandler;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;

import java.util.HashMap;

public class CastDeviceMessageListener implements TransmissionErrorListener, PlayerListener {

    private static final String LOG_TAG = "CastDeviceMessageListener";

    @Override
    public void onTransmissionFailed(DeviceWrapper deviceWrapper, Object object, TransmissionException exception) {
        // object and deviceWrapper are used for logging before any check, so both must be non-null
        // here.
        PLog.info(LOG_TAG, "onMessage:" + object.toString() + " deviceinfo:" + deviceWrapper.toString());
        TmReplyMessage tmReply = null;
        // A payload of any other type leaves tmReply null and ends in the error log below.
        if (object instanceof String) {
            tmReply = TmReplyMessage.build((String) object);
        } else if (object instanceof TmReplyMessage) {
            tmReply = (TmReplyMessage) object;
        }
        if (null != tmReply) {
            String cmd = tmReply.head.cmd;
            if (TextUtils.isEmpty(cmd)) {
                PLog.error(LOG_TAG, "onMessage，cmd is empty");
                return;
            }
            // cast_connect is tested before the map lookup, so a handler registered under that
            // command would never run.
            if (TextUtils.equals(cmd, "cast_connect")) {
                CastDeviceManager.getInstance().onDeviceConnected((DeviceInfo) deviceWrapper.getDevice());
            } else {
                TvMessageHandler handler = handlers.get(cmd);
                if (null != handler) {
                    // Only the body is passed on; the handler is not told which device sent it.
                    handler.handle(tmReply.body);
                } else {
                    PLog.error(LOG_TAG, "onMessage，can't find ITvMessage,cmd:" + cmd);
                }
            }
        } else {
            PLog.error(LOG_TAG, "onMessage，can't find tmReplyMessage");
        }

    }

    /**
     * This and the other PlayerListener callbacks below only write a log line and change no state.
     */
    @Override
    public void onProgress(String s, String s1) {
        PLog.info(LOG_TAG, "onSettingChange:" + s + " " + s1);
    }

    @Override
    public void onCommand(String s, String s1) {
        PLog.info(LOG_TAG, "onDeviceUpdate:" + s + " " + s1);
    }

    @Override
    public void onVideoChanged(String s, VideoInfo videoInfo) {
        PLog.info(LOG_TAG, "onPlayChange:" + s + " videoInfo:" + videoInfo.toString());
    }

    @Override
    public void onVolumeChanged(Volume volume) {
        PLog.info(LOG_TAG, "onVolumeChanged:" + volume.toString());
    }

    @Override
    public void onStateChanged(String s) {
        PLog.info(LOG_TAG, "onKeyEventChange:" + s);
    }

    @Override
    public void onStatus(String s, String s1) {
        PLog.info(LOG_TAG, "onSyncChange:" + s + " " + s1);
    }

    public CastDeviceMessageListener() {
        // A handler whose getType matches an earlier one replaces it in the map, so commands must
        // be distinct.
        TvMessageHandler[] handlerArray = new TvMessageHandler[5];
        handlerArray[0] = new PlayControlHandler();
        handlerArray[1] = new VolumeHandler();
        handlerArray[2] = new SettingMessageHandler();
        handlerArray[3] = new DeviceUpdateHandler();
        handlerArray[4] = new PosSyncHandler();
        // each handler is registered under the command it handles
        for (TvMessageHandler handler : handlerArray) {
            // Keys come from each handler's getType; the map is filled once here and only read
            // afterwards.
            handlers.put(handler.getType(), handler);
        }
    }

    private HashMap<String, TvMessageHandler> handlers = new HashMap<String, TvMessageHandler>();

}
