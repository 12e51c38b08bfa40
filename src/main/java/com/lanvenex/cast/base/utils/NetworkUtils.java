package com.lanvenex.cast.base.utils;

/**
 * The network state checks under the name some callers use; see NetworkStateUtils.
 */
public class NetworkUtils extends NetworkStateUtils {
}
