/*
 * Combines play settings, player status, volume and setting status into one snapshot of the TV's
 * state. It can be exported as a nested Hippy map or as JSON through Gson.
 */
package com.lanvenex.cast.transport.model;

import com.google.gson.Gson;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;

/***
 * 当前TV状态组合
 */
public class TVStatus implements MetaData {
    public PlaySetting playSetting;
    public PlayerStatus playerStatus;
    public VolumeInfo volume;
    public SettingStatus setting;

    public TVStatus() {
        this.playSetting = new PlaySetting();
        this.playerStatus = new PlayerStatus();
        this.volume = new VolumeInfo();
        this.setting = new SettingStatus();
    }

    /**
     * Each part adds its own map, under the keys playsetting, player_status, volume and setting.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushMap("playsetting", playSetting.toHippyMap());
        map.pushMap("player_status", playerStatus.toHippyMap());
        map.pushMap("volume", volume.toHippyMap());
        map.pushMap("setting", setting.toHippyMap());
        return map;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
