/*
 * Lets a handler ask the host activity to forward its results to an observer.
 */
package com.lanvenex.cast.framework.core.login.handler;

public interface ActivityResultRegistrar {
    void registerObserver(ActivityResultObserver activityResultObserver);
}
