// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.connect;

/**
 * Ports a TV with the app installed listens on for the transmission channel, tried in order.
 */
public class Connect {
    public static int[] ports = {9099, 9100, 9101};
}
