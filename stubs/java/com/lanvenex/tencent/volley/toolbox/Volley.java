// Stand-in for the maker's Volley fork queue factory, not the real library: a served
// com.android.volley queue with a disk cache and an OkHttp stack using the given DNS.
package com.lanvenex.tencent.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.lanvenex.tencent.volley.Cache;
import com.lanvenex.tencent.volley.RequestQueue;

import java.io.File;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class Volley {

    private static final int DEFAULT_POOL_SIZE = 4;

    public static RequestQueue newRequestQueue(Context context, Dns dns) {
        return newRequestQueue(context, DEFAULT_POOL_SIZE, dns);
    }

    public static RequestQueue newRequestQueue(Context context, int poolSize, Dns dns) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (dns != null) {
            clientBuilder.dns(dns);
        }
        File cacheDir = new File(context.getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskCache(cacheDir),
                new BasicNetwork(new OkHttpStack(clientBuilder.build())), poolSize);
        queue.start();
        return queue;
    }

    private static class DiskCache extends DiskBasedCache implements Cache {
        DiskCache(File rootDirectory) {
            super(rootDirectory);
        }
    }
}
