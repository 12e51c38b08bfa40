/*
 * Sink that the actions hand their built messages to. It returns a boolean, which the shown
 * actions ignore.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.transmissionsdk.api.model.TmMessage;

public interface MessageSender {
    boolean send(TmMessage tmMassage);
}
