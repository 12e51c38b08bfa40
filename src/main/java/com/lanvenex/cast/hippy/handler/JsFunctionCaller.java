/*
 * Forwards a Hippy module call to JsApiRegistry and always resolves the promise; this code never
 * rejects it.
 */
package com.lanvenex.cast.hippy.handler;

import com.lanvenex.cast.base.jsapi.JsApiRegistry;
import com.lanvenex.cast.base.log.PLog;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;
import com.tencent.mtt.hippy.modules.Promise;

import org.json.JSONObject;

public class JsFunctionCaller {

    public void callFunction(String moduleName, String funcName, JSONObject params, Promise promise) {
        HippyMap response = new HippyMap();
        Object result = JsApiRegistry.getInstance().invoke(moduleName, funcName, params, response);
        PLog.info("callFunction", "moduleName: " + moduleName + ", funcName: " + funcName + ", params: " + params
                + ", result: " + result + ", response:" + response);
        // The registry can either return a value or fill the response map it was given. A MetaData
        // return is sent back directly. In every other case the map is sent back, even when it is
        // empty.
        if (result instanceof MetaData) {
            promise.resolve(result);
        } else {
            promise.resolve(response);
        }
    }
}
