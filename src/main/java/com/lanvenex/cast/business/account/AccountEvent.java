/*
 * Sends an account event to the JS layer under the fixed name "AccountEvent", with the given name
 * under "event" and, when an account was supplied, its data under "account".
 */
package com.lanvenex.cast.business.account;

import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.hippy.lifecycle.HippyMapEvent;

/**
 * @Description: Account消息，向Js层发送
 */
public class AccountEvent extends HippyMapEvent {
    private String eventName;
    private AccountInfo account;

    public AccountEvent(String eventName) {
        this.eventName = eventName;
    }

    public AccountEvent(String eventName, AccountInfo account) {
        this.eventName = eventName;
        this.account = account;
    }

    @Override
    public void send() {
        pushString("event", eventName);
        // The one-argument constructor leaves account null, so such events carry only the name.
        if (account != null) {
            AccountMeta meta = new AccountMeta(account);
            pushMeta("account", meta);
        }
        super.send();
    }

    @Override
    protected String getEventName() {
        return "AccountEvent";
    }
}
