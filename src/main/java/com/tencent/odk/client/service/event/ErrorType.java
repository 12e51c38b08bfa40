/*
 * ErrorEvent sends these by ordinal, so the order of the constants is part of the report.
 */
package com.tencent.odk.client.service.event;

/**
 * Where an error report comes from: the crash hook, an exception or a message the app reports.
 */
public enum ErrorType {
    AUTO_EXCEPTION,
    USER_EXCEPTION,
    USER_MSG
}
