package com.lanvenex.cast.base.network.status;

/**
 * Marks an object that holds the process's NetworkStatus and answers from it.
 */
public interface NetworkStatusObserver {
}
