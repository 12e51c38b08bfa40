/*
 * String helpers for addresses: a compact log form of an InetAddress array, and a test for address
 * literals.
 */
package com.lanvenex.cast.base.network.httpdns.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.InetAddress;

public class IpUtils {

    /** The addresses as "[a, b]", or "null". */
    public static String toLogString(InetAddress[] addresses) {
        if (addresses == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // A null element prints as "null" instead of throwing.
            builder.append(addresses[i] == null ? "null" : addresses[i].getHostAddress());
        }
        return builder.append(']').toString();
    }

    /** True for an IPv4 literal, or an IPv6 literal (hex digits and colons). */
    public static boolean isIpAddress(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // This pattern covers IPv4 only; IPv6 falls through to the character test below.
        if (Patterns.IP_ADDRESS.matcher(ip).matches()) {
            return true;
        }
        // Only characters are checked, not the number or length of groups. A colon is required, so
        // a dotted host name never passes here.
        return ip.indexOf(':') >= 0 && ip.matches("[0-9a-fA-F:.]+");
    }
}
