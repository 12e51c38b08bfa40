/*
 * Answers the JS call AccountManager.getAccountInfo with the current account wrapped in
 * AccountMeta; the call's arguments and metaData map are ignored.
 */
package com.lanvenex.cast.business.account;

import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;

public class AccountModule {

    @JsApiMethod(receiveModule = "AccountManager", receiveFunction = "getAccountInfo")
    public AccountMeta getAccountInfo(final JSONObject jsObject, final HippyMap metaData) {
        return new AccountMeta(AccountManager.getInstance().getAccount());
    }

}
