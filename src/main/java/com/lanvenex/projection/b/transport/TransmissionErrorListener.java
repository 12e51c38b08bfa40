/*
 * Told which device and command failed to transmit, and the error that caused it.
 */
package com.lanvenex.projection.b.transport;

import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.common.entity.DeviceWrapper;

public interface TransmissionErrorListener {
     void onTransmissionFailed(DeviceWrapper device, Object command, TransmissionException error);
}
