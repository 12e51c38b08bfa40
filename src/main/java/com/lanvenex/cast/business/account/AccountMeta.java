/*
 * Serializes an account for the JS layer as the account's session ticket string, falling back to
 * "{}" when there is no account or reading the ticket throws.
 */
package com.lanvenex.cast.business.account;

import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.tencent.mtt.hippy.common.MetaData;

/**
 * @Description: 用于携带Account信息到Js层
 */
public class AccountMeta implements MetaData {
    public AccountInfo account;

    public AccountMeta(AccountInfo account) {
        this.account = account;
    }

    @Override
    public String toJson() {
        String ticket = "{}";
        if (account != null) {
            // Any error raised by the account is swallowed and leaves the "{}" fallback.
            try {
                ticket = account.getSessionTicket();
            } catch (Throwable e) {

            }
        }
        return ticket;
    }
}
