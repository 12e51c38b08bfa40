/*
 * Carries the sn and extra strings taken from a device update message.
 */
package com.lanvenex.cast.transport.model;

public class DeviceUpdateInfo {
    public String sn;
    public String extra;
}
