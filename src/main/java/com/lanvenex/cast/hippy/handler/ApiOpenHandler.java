/*
 * Dispatches numbered actions to private handler methods found by reflection, then opens apps, web
 * pages, system settings or the login screen from the JSON params. The constructor scans this
 * class once. Each method taking (int, JSONObject) and carrying ReceiveAction is stored under
 * every action code it lists, so open only has to look up and invoke. Handlers read their fields
 * from params and start activities through AppContext.getContext(). A missing required key ends in
 * a logged JSONException, and nothing is started.
 */
package com.lanvenex.cast.hippy.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanvenex.cast.activity.H5Activity;
import com.lanvenex.cast.activity.LoginBaseActivity;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.UrlParamsRequest;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.LocationPermissionUtils;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.base.utils.StringUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.logupload.LogUploadRequestBuilder;
import com.lanvenex.cast.transport.CastMessageRouter;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiOpenHandler {

    private static final String TAG = "ApiOpenHandler";

    /**
     * Maps an action code to its handler and is filled only in the constructor. If two methods
     * list the same code, put keeps whichever comes later in getDeclaredMethods order, and that
     * order is unspecified.
     */
    private SparseArray<Method> mActionHandlerList = new SparseArray<>();

    /**
     * Building the map here means open works as soon as the object exists.
     */
    public ApiOpenHandler() {
        resolveActionHandlers();
    }

    @ReceiveAction(receiveAction = 10)
    private void handlePullApp(int action, JSONObject params) {
        try {
            String url = params.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if ("cast".equals(uri.getScheme()) && "pull_app".equals(uri.getHost())) {
                    pullApp(AppContext.getContext(), uri.getPath());
                } else {
                    pullVideo(AppContext.getContext(), url);
                }
            }
        } catch (JSONException e) {
            PLog.error(TAG, "handlePullApp err:" + e);
        }
    }

    /**
     * Turns the URI path into a package name by trimming the leading slash. If the package has a
     * launch intent, that app starts. Otherwise the app-store details page for the package opens.
     * An empty path does nothing.
     */
    private void pullApp(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            String packageName = StringUtils.trimStart(path, "/");
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                PLog.warn(TAG, "app not installed:" + packageName);
                Uri uri = Uri.parse("market://details?id=" + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The whole url is carried as the intent action rather than as intent data, together with
     * http_request_need_pull set to true.
     */
    private void pullVideo(Context context, String url) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, H5Activity.class);
        intent.putExtra("http_request_need_pull", true);
        intent.setAction(url);
        context.startActivity(intent);
    }

    /**
     * Action 9. The setting value picks Wi-Fi settings, turning Bluetooth on, location settings or
     * a location permission request. Any other value is ignored without a log.
     */
    @ReceiveAction(receiveAction = 9)
    private void handleNetSetting(int action, JSONObject params) {
        try {
            String type = params.getString("setting");
            if ("wifi".equals(type)) {
                NetworkUtils2.openWifiSettings(AppContext.getContext());
            } else if ("bt".equals(type)) {
                NetworkUtils2.setBluetoothEnabled(true);
            } else if ("location".equals(type)){
                NetworkUtils2.openLocationSettings(AppContext.getContext());
            } else if ("location_perm".equals(type)){
                LocationPermissionUtils.requestLocationPermission(AppContext.getContext());
            }
        } catch (JSONException e) {
            PLog.error(TAG, "handleNetSetting err:" + e);
        }
    }

    /**
     * Logs what the router's uploadLog returns, then starts a type 102 upload with
     * needClearAfterUpload true and the builder's default window. The result only reaches
     * ApiUploadCallback's logging.
     */
    private void uploadLog() {
        PLog.info(TAG, "uploadLog:" + CastMessageRouter.getInstance().uploadLog());
        int logType = 102;
        LogUploadRequestBuilder.createLogRequest(AppContext.getContext(), logType, true)
                .upload(new ApiUploadCallback(this));
    }

    /**
     * Action 6. It uses optString, so missing keys become empty strings: no url means an early
     * return, and no page just skips the log upload. The upload is started but not awaited before
     * the page opens.
     */
    @ReceiveAction(receiveAction = 6)
    private void handleFeedback(int action, JSONObject params) {
        String page = params.optString("page");
        String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The next step appends guid= directly to this string, so the string has to end where a
        // query parameter can begin.
        url = UrlParamsRequest.withParamSeparator(url);

        if ("feedback".equals(page)) {
            uploadLog();
        }

        // Final url is the separated url followed by guid=<guid>&qua=<common query string>.
        StringBuilder builder = new StringBuilder(url)
                .append("guid=")
                .append(GuidManager.getInstance().getGuid())
                .append("&qua=")
                .append(CommInfoManager.getInstance().buildQueryString(true));
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(AppContext.getContext(), H5Activity.class);
        intent.setAction(builder.toString());
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Action 5. A type of login or logout becomes the intent action for LoginBaseActivity. Any
     * other value still starts that activity, but with no action set.
     */
    @ReceiveAction(receiveAction = 5)
    private void handleLogin(int action, JSONObject params) {
        try {
            String mode = params.getString("type");
            Context context = AppContext.getContext();
            Intent i = new Intent();
            i.setClass(context, LoginBaseActivity.class);
            if ("login".equals(mode)) {
                i.setAction("login");
            } else if ("logout".equals(mode)) {
                i.setAction("logout");
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (JSONException e) {
            PLog.error(TAG, "handleLogin err:" + e);
        }
    }

    /**
     * If getDeclaredMethods throws, this falls back to getMethods, which lists only public
     * methods, so none of the private handlers would be registered. Methods with another
     * signature, such as open and uploadLog, are logged as ignored. Methods with the right
     * signature but no annotation are skipped without a log.
     */
    private void resolveActionHandlers() {
        Method[] methods;
        try {
            methods = ApiOpenHandler.class.getDeclaredMethods();
        } catch (Throwable e) {
            methods = ApiOpenHandler.class.getMethods();
        }
        for (Method method : methods) {
            try {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 2 && parameterTypes[0] == int.class && parameterTypes[1] == JSONObject.class) {
                    ReceiveAction annotation = method.getAnnotation(ReceiveAction.class);
                    if (annotation != null) {
                        for (int action : annotation.receiveAction()) {
                            PLog.info(TAG, "register action handler " + method.getName() + " for action:" + action);
                            mActionHandlerList.put(action, method);
                        }
                    }
                } else {
                    PLog.error(TAG, "ignore method:" + method);
                }
            } catch (Exception e) {
                PLog.error(TAG, "can not resolve method :" + method);
            }
        }
    }

    /**
     * Invokes the registered handler on this instance with the same action and params. A handler's
     * exception comes back wrapped by invoke and is only logged. An unknown code is logged at info
     * level and otherwise ignored.
     */
    public void open(int action, JSONObject params) {
        Method method = mActionHandlerList.get(action);
        if (method != null) {
            try {
                method.invoke(this, action, params);
            } catch (Exception e) {
                PLog.error(TAG, "invoke handler failed with exception:" + e);
            }
        } else {
            PLog.info(TAG, "can not find handler for action " + action);
        }
    }
}
