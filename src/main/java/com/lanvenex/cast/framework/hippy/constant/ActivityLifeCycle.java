/*
 * Lists five activity lifecycle stages, each carrying the callback name that getName returns, such
 * as "onPause" for ONPAUSE.
 */
package com.lanvenex.cast.framework.hippy.constant;

public enum ActivityLifeCycle {
    ONSTART("onStart"),
    ONRESUME("onResume"),
    ONPAUSE("onPause"),
    ONSTOP("onStop"),
    ONDESTROY("onDestroy");

    private String name;

    ActivityLifeCycle(String eventName) {
        name = eventName;
    }

    public String getName(){
        return name;
    }

}
