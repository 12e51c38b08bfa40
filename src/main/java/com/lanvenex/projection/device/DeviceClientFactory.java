/*
 * Picks the TransmissionController used to reach a device, keeping at most one instance of each
 * kind for the whole process. A wrapper whose device object is a DeviceInfo goes to the LAN client
 * when its link type is 1 or 3, and to the WAN player otherwise. A null wrapper, or any other
 * device object, goes to the DLNA player.
 */
package com.lanvenex.projection.device;

import com.lanvenex.projection.dlna.DlnaPlayerManager;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.device.lan.LanProjectionClient;
import com.lanvenex.projection.wan.player.WanPlayerManager;
import com.lanvenex.projection.b.transport.TransmissionController;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

public class DeviceClientFactory
{
    /**
     * Each client is created on first request and then shared by every later caller, so any state
     * inside a client is shared by all devices of that kind.
     */
    private static TransmissionController cloudClient;
	private static TransmissionController lanClient;
	private static TransmissionController fallbackClient;

	/**
	 * Being synchronized makes the null check and the creation one step, so concurrent callers
	 * never build two instances of the same client.
	 */
	public static synchronized TransmissionController getClient(DeviceWrapper device)
	{
		if (isLanDevice(device))
		{
			if (device.getLinkType() == 1 || device.getLinkType() == 3){
                if (lanClient == null)
                {
                    lanClient = new LanProjectionClient();
                }
                return lanClient;
            }else{
                if (cloudClient == null)
                {
                    cloudClient = new WanPlayerManager();
                }
                return cloudClient;
            }
		}
		else
		{
			if (fallbackClient == null)
			{
				fallbackClient = new DlnaPlayerManager();
			}
			return fallbackClient;
		}
	}

	private static boolean isLanDevice(DeviceWrapper device)
	{
		return device != null && device.getDevice() instanceof DeviceInfo;
	}
}
