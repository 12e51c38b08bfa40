/*
 * Makes two blocking network calls on the app's shared client: buildPath posts and returns the raw
 * reply, and onUpdate streams one package to disk. buildPath reports failure by throwing an
 * unchecked exception. onUpdate catches download and check errors, deletes any partial file and
 * reports through the callback instead. Both run on the calling thread, so Android requires
 * callers to keep them off the main thread.
 */
package com.lanvenex.cast.framework.hippy.update;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.DigestUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.framework.hippy.update.producer.HippyRequestProducer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Talks to the module update service for the update pipeline: asks which modules have newer
 * packages and downloads them, over the app's shared HTTP client.
 */
public class UpdateHelper implements NativeEventHelper {
    private static final String TAG = "Hippy_UpdateHelper";

    /**
     * Posts the request body to the update service, with the signature as the "sign" query
     * parameter, and returns the reply text. A failed exchange throws.
     */
    @Override
    public String buildPath(String url, String body, String signature) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        // A null signature sends the body unsigned; url must be an absolute http or https URL, or
        // HttpUrl.get throws.
        if (signature != null) {
            urlBuilder.addQueryParameter("sign", signature);
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        // try-with-resources closes the response on every path, including the throw below, which
        // releases the connection.
        try (Response response = NetworkEngine.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("update request failed with code " + response.code());
            }
            return response.body().string();
        } catch (IOException e) {
            // The interface method declares no checked exception, so callers receive the failure
            // as an UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The channel reported to the update service.
     */
    @Override
    public String getModuleName() {
        return String.valueOf(CommInfoManager.getInstance().getChannel());
    }

    /**
     * The device guid reported to the update service.
     */
    @Override
    public String getVersionName() {
        return GuidManager.getInstance().getGuid();
    }

    /**
     * Downloads the module's package to tmpPath and checks its md5 before reporting success.
     */
    @Override
    public void onUpdate(Context context, ModuleUpdateInfo updateInfo, String tmpPath,
                         HippyRequestProducer.UpdateCallback callback) {
        // tmpPath names the file to write, not a directory; commons-io creates missing parent
        // directories and overwrites an existing file.
        File target = new File(tmpPath);
        Request request = new Request.Builder().url(updateInfo.getBundleUrl()).build();
        try (Response response = NetworkEngine.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download failed with code " + response.code());
            }
            FileUtils.copyInputStreamToFile(response.body().byteStream(), target);
            // This is the md5 of the same package getBundleUrl chose, full before diff; an empty
            // value skips the check.
            String md5 = updateInfo.getVersionName();
            // Case is ignored, so an uppercase digest in the reply still matches.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(DigestUtils.md5(target))) {
                throw new IOException("md5 mismatch for " + updateInfo.getBundleUrl());
            }
        } catch (Exception e) {
            PLog.error(TAG, "update " + updateInfo.getModuleName() + " failed: " + e);
            FileUtils.deleteQuietly(target);
            callback.onError(e);
            return;
        }
        PLog.info(TAG, "downloaded " + updateInfo.getModuleName() + " to " + tmpPath);
        // onSuccess sits outside the try, so an exception thrown by the callback is not reported a
        // second time as a download failure.
        callback.onSuccess(tmpPath);
    }
}
