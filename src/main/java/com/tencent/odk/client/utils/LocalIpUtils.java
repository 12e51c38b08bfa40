/*
 * Collects the text form of every address on the active, non-loopback network interfaces, IPv4 and
 * IPv6 alike.
 */
package com.tencent.odk.client.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalIpUtils {

    /**
     * The addresses of the interfaces that are up, loopback left out.
     */
    public static List<String> getLocalIpAddresses() {
        List<String> ips = new ArrayList<>();
        try {
            // Any failure, including an interface list that cannot be read, is logged and keeps
            // the addresses gathered so far. The result is never null but may be empty.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (Throwable e) {
            OdkLog.warnWithThrowable("getLocalIpAddresses", e);
        }
        return ips;
    }
}
