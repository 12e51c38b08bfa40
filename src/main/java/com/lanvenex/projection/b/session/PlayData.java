/*
 * Process-wide holder for the current session's phone info, connected TV info and volume. The
 * instance is created lazily by the JVM when InstanceHolder is first loaded.
 */
package com.lanvenex.projection.b.session;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.b.convert.ModelConverter;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.projection.common.entity.Volume;

public class PlayData {

    private PhoneInfo phoneInfo;
    private TvInfo tvInfo;
    /**
     * Starts as an empty Volume, so getVolume never returns null unless setVolume is passed null.
     */
    private Volume volume = new Volume();
    private static class InstanceHolder{
        protected static final PlayData instance = new PlayData();
    }
    public static PlayData getInstance(){
        return InstanceHolder.instance;
    }

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public TvInfo getTvInfo() {
        return tvInfo;
    }

    public Volume getVolume() {
        return volume;
    }

    private PlayData(){

    }
    public void setVolume(Volume volume) {
        this.volume = volume;
    }

    public void setPhoneInfo(PhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
    /**
     * A null device leaves the previous tvInfo unchanged. A device whose search type is not 1 sets
     * tvInfo to null, because toTvInfo returns null for it.
     */
    public void setDevice(DeviceWrapper connectedDevice) {
        if(connectedDevice == null){
            return;
        }
        this.tvInfo = ModelConverter.toTvInfo(connectedDevice);
    }

    /**
     * Updates the shared Volume object in place and returns it. A negative value changes nothing.
     * Otherwise max is fixed at 100 and percent equals the value, so applyVolume(40) gives value
     * 40, max 100 and percent 40.
     */
    public Volume applyVolume(int newVolume){
        if(newVolume < 0){
            return volume;
        }
        volume.value = newVolume;
        volume.max = 100;
        volume.percent = newVolume;
        MyLog.info("PlayData", "setVolume:" + volume.toString());

        return volume;
    }
}
