/*
 * Unchecked exception that carries a numeric return code and a message prefixed with "retMsg=".
 */
package com.tencent.odk.client.store;

public class IllegalParamException extends RuntimeException {
    int retCode;

    public IllegalParamException(int retCode, String retMsg){
        super("retMsg="+retMsg);
        this.retCode = retCode;
    }
}
