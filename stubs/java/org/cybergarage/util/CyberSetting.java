// Stand-in for the CyberLink fork's org.cybergarage.util.CyberSetting, not the real library. It
// maps the fork's setting onto the served upnp-stack core's UPnP flags.
package org.cybergarage.util;

import org.cybergarage.upnp.UPnP;

public class CyberSetting {
    /**
     * true lets the stack bind IPv6 addresses as well; false keeps it to IPv4 only.
     */
    public static void setEnableIPV6(boolean enable) {
        if (enable) {
            UPnP.setDisable(UPnP.USE_ONLY_IPV4_ADDR);
        } else {
            UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
        }
    }
}
