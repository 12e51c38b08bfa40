/*
 * Holds the single SendQueue instance, created when this class is initialized.
 */
package com.tencent.odk.event.dispatch;

class SharedManagerHolder {
    static final SendQueue sharedManager = new SendQueue();
}
