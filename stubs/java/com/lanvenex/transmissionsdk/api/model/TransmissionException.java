// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.api.model;

/**
 * A failed connect or send, with the SDK's error code.
 */
public class TransmissionException extends Exception {
    private final int errCode;

    public TransmissionException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    public String toString() {
        return "TransmissionException{errCode=" + errCode + ", msg=" + getMessage() + "}";
    }
}
