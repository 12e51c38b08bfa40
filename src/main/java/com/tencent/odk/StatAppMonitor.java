/*
 * Immutable holder of the name of a monitored interface, read by AppMonitorEvent.
 */
package com.tencent.odk;

/**
 * One monitored call of an app interface, reported through StatEngine.reportAppMonitorStat.
 */
public class StatAppMonitor {
    private String interfaceName;

    public StatAppMonitor(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }
}
