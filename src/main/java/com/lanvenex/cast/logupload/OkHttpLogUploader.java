/*
 * Uploads one log file as a gzip multipart POST and turns the server reply into a single
 * UploadCallback call. accept counts as success only when the reply JSON has result.ret equal to
 * 0; it then calls onStart and returns true. Every other path calls onError with level 1 and
 * returns false. The error code is 1000 for a missing file, 1010 for a reply without ret 0, and
 * 1011 when an exception is thrown.
 */
package com.lanvenex.cast.logupload;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.log.upload.LogConfig;
import com.lanvenex.cast.base.log.upload.UploadCallback;
import com.lanvenex.cast.base.log.upload2.LogFileFilter;
import com.lanvenex.cast.base.network.StringResponseRequest;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpLogUploader implements LogFileFilter {

    private static final MediaType GZIP_MEDIA_TYPE = MediaType.parse("application/gzip; charset=utf-8");

    /**
     * The callback may be null, so every call to it is guarded. The request runs synchronously
     * inside this method through execute.
     */
    @Override
    public boolean accept(File fileToUpload, String url, LogConfig logConfig, UploadCallback callback) {
        // A null or missing file fails with code 1000 before any network work starts.
        if (fileToUpload == null || !fileToUpload.exists()) {
            if (callback != null) {
                callback.onError(1, 1000, "file to upload not exists");
            }
            return false;
        }

        PLog.info("OkHttpLogUploader", "doUpload file:" + fileToUpload
                + ", size:" + fileToUpload.length() + " to " + url);
        RequestBody requestBody = RequestBody.create(GZIP_MEDIA_TYPE, fileToUpload);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The single form field is named source and carries the file's own name, so log.gz is sent
        // as field source with filename log.gz.
        builder.addFormDataPart("source", fileToUpload.getName(), requestBody);
        MultipartBody multipartBody = builder.build();
        ResponseParser request = new ResponseParser();
        request.url = url;
        request.post(multipartBody);
        String result = null;
        try {
            // ResponseParser.parseBody returns the body text unchanged, so a non-null result is
            // the raw response string.
            result = (String) request.execute();
            if (result != null) {
                PLog.info("OkHttpLogUploader", "doUpload, result:" + result);
                try {
                    // {"result":{"ret":0}} succeeds. {"result":{"ret":5}} falls through to code
                    // 1010. A reply with no result object ends in the outer catch with code 1011.
                    JSONObject resultObject = new JSONObject(result).optJSONObject("result");
                    if (resultObject.optInt("ret", -1) == 0) {
                        PLog.info("OkHttpLogUploader", "doUpload success");
                        if (callback != null) {
                            callback.onStart();
                        }
                        return true;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed here and then reported as code 1010 below.
                    e.printStackTrace();
                }
            }

            if (callback != null) {
                callback.onError(1, 1010,
                        "upload fail with response:" + result);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(1, 1011,
                        "upload fail with exception " + e);
            }
        }
        return false;
    }

    /**
     * Minimal request type whose URL is set by accept and whose parsed body is the response string
     * itself.
     */
    private static class ResponseParser extends StringResponseRequest {

        private String url;

        @Override
        protected String getUrl() {
            return url;
        }

        /**
         * Identity hook that parseBody passes every response body through.
         */
        protected String processResponse(String string) {
            return string;
        }

        @Override
        protected Object parseBody(String string) {
            string = processResponse(string);
            return string;
        }
    }
}
