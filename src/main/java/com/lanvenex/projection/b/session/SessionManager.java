/*
 * Lazily created singleton that keeps the chosen device in memory, persists it under "last_device"
 * through SpHelper, and supplies the Context that SpHelper needs.
 */
package com.lanvenex.projection.b.session;

import android.content.Context;

import com.lanvenex.aiagent.base.context.AgentInitializer;
import com.lanvenex.projection.common.entity.DeviceWrapper;

public class SessionManager {
    private  DeviceWrapper device;
    private static SessionManager instance;
    private boolean started = false;
    private SessionManager(){
    }
    public static synchronized SessionManager getInstance(){
        if(instance == null){
            instance = new SessionManager();
        }
        return instance;
    }


    public void saveDevice(DeviceWrapper deviceInfo){
        device = deviceInfo;
        // SpHelper.putObject ignores a null value, so saving null clears the field here but leaves
        // the last stored device in preferences.
        SpHelper.putObject("last_device", deviceInfo);
    }
    public boolean isStarted() {
        return started;
    }

    public Context getContext(){
        return AgentInitializer.getContext();
    }

}
