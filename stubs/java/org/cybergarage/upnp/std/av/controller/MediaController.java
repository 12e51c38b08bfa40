// Stand-in for the CyberLink fork's std.av.controller.MediaController, not the real library: a
// control point (the served upnp-stack core's ControlPoint) that drives media renderers through
// their AVTransport and RenderingControl actions.
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.AllowedValueRange;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.UPnPStatus;
import org.cybergarage.upnp.std.av.server.object.item.UrlItemNode;
import org.cybergarage.util.CyberReport;
import org.cybergarage.util.Debug;

import java.util.HashMap;
import java.util.Map;

public class MediaController extends ControlPoint {
    public static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERINGCONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    /** Result of play/setAVTransportURI: the renderer accepted the action. */
    public static final int RESULT_OK = 0;
    /** The renderer gave no usable answer (no connection, timeout, HTTP error without fault). */
    public static final int RESULT_NO_RESPONSE = 1;
    /** The renderer answered with a UPnP error (e.g. 701 transition not available). */
    public static final int RESULT_UPNP_ERROR = 2;
    /** The device has no such service or action. */
    public static final int RESULT_NO_ACTION = 3;

    /** Filled by getTransportState. */
    public static class TransportInfo {
        public String status;
        public String speed;
    }

    /** Filled by getPositionInfo; times are H+:MM:SS strings. */
    public static class AVPosition {
        private String currentPosition;
        private String trackDuration;

        public String getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(String currentPosition) {
            this.currentPosition = currentPosition;
        }

        public String getTrackDuration() {
            return trackDuration;
        }

        public void setTrackDuration(String trackDuration) {
            this.trackDuration = trackDuration;
        }
    }

    public MediaController() {
        super();
    }

    /**
     * Forgets every known device; each removal is announced to the device change listeners.
     */
    public void removeAllDevices() {
        DeviceList list = getDeviceList();
        for (int i = 0; i < list.size(); i++) {
            removeDevice(list.getDevice(i));
        }
    }

    public int setAVTransportURI(Device dev, UrlItemNode item) {
        Action action = getAction(dev, AVTRANSPORT, "SetAVTransportURI");
        if (action == null || item == null) {
            return RESULT_NO_ACTION;
        }
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("CurrentURI", item.getUrl());
        action.setArgumentValue("CurrentURIMetaData", item.toDIDLLite());
        return post(dev, action);
    }

    public int play(Device dev) {
        Action action = getAction(dev, AVTRANSPORT, "Play");
        if (action == null) {
            return RESULT_NO_ACTION;
        }
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Speed", "1");
        return post(dev, action);
    }

    public boolean stop(Device dev) {
        return simpleTransportAction(dev, "Stop");
    }

    public boolean pause(Device dev) {
        return simpleTransportAction(dev, "Pause");
    }

    /**
     * target is a REL_TIME such as "00:01:30".
     */
    public boolean seek(Device dev, String target) {
        Action action = getAction(dev, AVTRANSPORT, "Seek");
        if (action == null) {
            return false;
        }
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Unit", "REL_TIME");
        action.setArgumentValue("Target", target);
        return post(dev, action) == RESULT_OK;
    }

    /**
     * The renderer's CurrentTransportState (STOPPED, PLAYING, PAUSED_PLAYBACK, TRANSITIONING,
     * NO_MEDIA_PRESENT), or null when it cannot be asked. info, when given, gets the transport
     * status and speed.
     */
    public String getTransportState(Device dev, TransportInfo info) {
        Action action = getAction(dev, AVTRANSPORT, "GetTransportInfo");
        if (action == null) {
            return null;
        }
        action.setArgumentValue("InstanceID", "0");
        if (post(dev, action) != RESULT_OK) {
            return null;
        }
        if (info != null) {
            info.status = action.getArgumentValue("CurrentTransportStatus");
            info.speed = action.getArgumentValue("CurrentSpeed");
        }
        return action.getArgumentValue("CurrentTransportState");
    }

    public boolean getPositionInfo(Device dev, AVPosition position) {
        Action action = getAction(dev, AVTRANSPORT, "GetPositionInfo");
        if (action == null) {
            return false;
        }
        action.setArgumentValue("InstanceID", "0");
        if (post(dev, action) != RESULT_OK) {
            return false;
        }
        if (position != null) {
            position.setCurrentPosition(action.getArgumentValue("RelTime"));
            position.setTrackDuration(action.getArgumentValue("TrackDuration"));
        }
        return true;
    }

    /**
     * MediaDuration from GetMediaInfo, or null.
     */
    public String getMediaDuration(Device dev) {
        Action action = getAction(dev, AVTRANSPORT, "GetMediaInfo");
        if (action == null) {
            return null;
        }
        action.setArgumentValue("InstanceID", "0");
        if (post(dev, action) != RESULT_OK) {
            return null;
        }
        return action.getArgumentValue("MediaDuration");
    }

    public boolean setVolume(Device dev, int volume) {
        Action action = getAction(dev, RENDERINGCONTROL, "SetVolume");
        if (action == null) {
            return false;
        }
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Channel", "Master");
        action.setArgumentValue("DesiredVolume", volume);
        return post(dev, action) == RESULT_OK;
    }

    /**
     * The Master channel's CurrentVolume, or null.
     */
    public String getVolume(Device dev) {
        Action action = getAction(dev, RENDERINGCONTROL, "GetVolume");
        if (action == null) {
            return null;
        }
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Channel", "Master");
        if (post(dev, action) != RESULT_OK) {
            return null;
        }
        return action.getArgumentValue("CurrentVolume");
    }

    /**
     * The range of the renderer's Volume state variable as "min max" (e.g. "0 100"), or null
     * when its service description gives none.
     */
    public String getVolumeDbRange(Device dev) {
        Service service = dev != null ? dev.getService(RENDERINGCONTROL) : null;
        if (service == null) {
            return null;
        }
        StateVariable volume = service.getStateVariable("Volume");
        if (volume == null || !volume.hasAllowedValueRange()) {
            return null;
        }
        AllowedValueRange range = volume.getAllowedValueRange();
        if (range.getMinimum() == null || range.getMaximum() == null) {
            return null;
        }
        return range.getMinimum().trim() + " " + range.getMaximum().trim();
    }

    private boolean simpleTransportAction(Device dev, String name) {
        Action action = getAction(dev, AVTRANSPORT, name);
        if (action == null) {
            return false;
        }
        action.setArgumentValue("InstanceID", "0");
        return post(dev, action) == RESULT_OK;
    }

    private static Action getAction(Device dev, String serviceType, String actionName) {
        if (dev == null) {
            return null;
        }
        Service service = dev.getService(serviceType);
        if (service == null) {
            return null;
        }
        return service.getAction(actionName);
    }

    /**
     * Sends the action; a failure is logged and reported through CyberReport.
     */
    private static int post(Device dev, Action action) {
        if (action.postControlAction()) {
            return RESULT_OK;
        }
        UPnPStatus err = action.getControlStatus();
        int result = (err != null && err.getCode() > 0) ? RESULT_UPNP_ERROR : RESULT_NO_RESPONSE;
        String desc = err != null ? err.getCode() + " " + err.getDescription() : "";
        Debug.warning("action " + action.getName() + " failed on " + dev.getFriendlyName()
                + " http=" + action.getStatus().getCode() + " upnp=" + desc);
        Map<String, String> params = new HashMap<>();
        params.put("action", action.getName());
        params.put("device", String.valueOf(dev.getFriendlyName()));
        params.put("http_code", String.valueOf(action.getStatus().getCode()));
        params.put("upnp_error", desc);
        CyberReport.REPORT.report("dlna_action_fail", params);
        return result;
    }
}
