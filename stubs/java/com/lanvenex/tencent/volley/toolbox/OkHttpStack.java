// Stand-in for the maker's Volley fork HTTP stack, not the real library: runs Volley requests on
// OkHttp with the DNS the queue was built with.
package com.lanvenex.tencent.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class OkHttpStack extends BaseHttpStack {

    private final OkHttpClient client;

    OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient.Builder clientBuilder = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        if (request instanceof com.lanvenex.tencent.volley.Request) {
            com.lanvenex.tencent.volley.Request<?> forkRequest = (com.lanvenex.tencent.volley.Request<?>) request;
            clientBuilder.addNetworkInterceptor(chain -> {
                InetSocketAddress address = chain.connection().route().socketAddress();
                if (address.getAddress() != null) {
                    forkRequest.setServerIp(address.getAddress().getHostAddress());
                }
                return chain.proceed(chain.request());
            });
        }

        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(body(request));
                break;
            case Request.Method.PUT:
                builder.put(body(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(body(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        Response response = clientBuilder.build().newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        ResponseBody body = response.body();
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] content = request.getBody();
        if (content == null) {
            content = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), content);
    }
}
