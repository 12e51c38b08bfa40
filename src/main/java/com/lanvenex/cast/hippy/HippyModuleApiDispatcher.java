/*
 * Bridges calls from Hippy JavaScript into native handlers. Each CastApi entry point parses a JSON
 * string with org.json, pulls out its fields and forwards them to one of the five handler objects
 * created in the constructor. The log methods go straight to PLog. The constructor also registers
 * two JS API indexes with the JsApiRegistry singleton and calls JsApiRegistrar.registerJsApis, so
 * this registration runs every time an instance is constructed. Only call and get receive a Hippy
 * Promise; open, set and report return nothing to the script.
 */
package com.lanvenex.cast.hippy;

import com.lanvenex.cast.base.jsapi.JsApiRegistry;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.hippy.module.natives.CastApi;
import com.lanvenex.cast.hippy.handler.ApiOpenHandler;
import com.lanvenex.cast.hippy.handler.JsFunctionCaller;
import com.lanvenex.cast.hippy.handler.LegacyEventHandler;
import com.lanvenex.cast.hippy.handler.LegacyStringHandler;
import com.lanvenex.cast.hippy.handler.StatsEventReporter;
import com.lanvenex.cast.jsapi.TransportJsApiRegistry;
import com.lanvenex.cast.transport.JsApiRegistrar;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;

import org.json.JSONException;
import org.json.JSONObject;

public class HippyModuleApiDispatcher implements CastApi {
    private static final String TAG = "HippyModuleApiDispatcher";

    /**
     * The handlers are assigned once in the constructor and never replaced; the dispatcher holds
     * no other state.
     */
    private LegacyStringHandler getHandler;
    private LegacyEventHandler storageHandler;
    private ApiOpenHandler apiOpenHandler;
    private JsFunctionCaller moduleHandler;
    private StatsEventReporter reportHandler;

    public HippyModuleApiDispatcher() {
        getHandler = new LegacyStringHandler();
        storageHandler = new LegacyEventHandler();
        apiOpenHandler = new ApiOpenHandler();
        moduleHandler = new JsFunctionCaller();
        reportHandler = new StatsEventReporter();

        // Registering an index also creates and registers the handler classes it lists.
        JsApiRegistry.getInstance().register(new com.lanvenex.cast.jsapi.JsApiRegistry());
        JsApiRegistry.getInstance().register(new TransportJsApiRegistry());
        JsApiRegistrar.registerJsApis();
    }

    @Override
    public void call(String json, Promise promise) {
        PLog.info(TAG, "call json : " + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws JSONException when "module" or "function" is missing, so such a
            // request reaches no handler. "params" is optional and passed on as null when absent,
            // but if it is present and is not an object, getJSONObject throws.
            String module = jsonObject.getString("module");
            String function = jsonObject.getString("function");
            JSONObject params = null;
            if (jsonObject.has("params")) {
                params = jsonObject.getJSONObject("params");
            }

            // The Promise is handed on as is, so settling it is left to JsFunctionCaller.
            moduleHandler.callFunction(module, function, params, promise);

        } catch (JSONException e) {
            // On bad input only a log line is written; the promise is not touched here.
            PLog.info(TAG, "call JSONException : " + e.getMessage());
        }
    }

    @Override
    public void get(String json, Promise promise) {
        PLog.info(TAG, "get json : " + json);

        HippyMap hippyMap = new HippyMap();

        String value;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields an empty string for a missing key, so a request without name or
            // params still reaches legacyLookup; only unparsable JSON takes the reject path.
            String name = jsonObject.optString("name");
            String params = jsonObject.optString("params");

            value = getHandler.legacyLookup(name, params);
        } catch (JSONException e) {
            PLog.info(TAG, "get JSONException : " + e.getMessage());
            hippyMap.pushString("promise", "");
            promise.reject(hippyMap);
            return;
        }

        // The lookup result is wrapped under the key "promise". For example, {"name":"x"} resolves
        // with promise set to the result of legacyLookup("x", "").
        hippyMap.pushString("promise", value);
        promise.resolve(hippyMap);
    }

    @Override
    public void log(String log) {
        PLog.info(TAG, log);
    }

    @Override
    public void logD(String log) {
        PLog.debug(TAG, log);
    }

    @Override
    public void logE(String log) {
        PLog.error(TAG, log);
    }

    @Override
    public void open(String json) {
        PLog.info(TAG, "open json : " + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws for a missing "action" or for text that is not a number, such as
            // "abc"; a numeric string such as "3" is coerced to 3.
            int action = jsonObject.getInt("action");
            JSONObject params = null;
            if (jsonObject.has("params")) {
                params = jsonObject.getJSONObject("params");
            }

            apiOpenHandler.open(action, params);
        } catch (JSONException e) {
            PLog.info(TAG, "open JSONException : " + e.getMessage());
        }
    }

    @Override
    public void report(String event, String priority, String customProperties) {
        PLog.info(TAG, "report event = " + event + ", action = " + priority + ", props" + customProperties);

        try {
            // customProperties must parse as a JSON object; a malformed value throws before
            // reportStats runs, and the event is dropped after logging.
            reportHandler.reportStats(event, priority, new JSONObject(customProperties));
        } catch (JSONException e) {
            PLog.info(TAG, "call JSONException : " + e.getMessage());
        }
    }

    @Override
    public void set(String json) {
        PLog.info(TAG, "set json : " + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            // "key" is required. When "value" is absent, handleLegacyEvent is called with null.
            String key = jsonObject.getString("key");
            JSONObject value = null;
            if (jsonObject.has("value")) {
                value = jsonObject.getJSONObject("value");
            }

            storageHandler.handleLegacyEvent(key, value);
        } catch (JSONException e) {
            PLog.info(TAG, "set JSONException : " + e.getMessage());
        }
    }
}
