/*
 * Holds process-wide network settings in one lazily created instance. setUrlBase stores the
 * scheme, host and shared query parameters, which request classes read through the package-private
 * getters. getClient builds one OkHttpClient on first use and returns it afterwards. Device and
 * connection queries are passed to a NetworkStatus that init(Application) prepares.
 */
package com.lanvenex.cast.base.network;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.lanvenex.cast.base.network.httpdns.HttpDnsConfig;
import com.lanvenex.cast.base.network.httpdns.logic.HttpDnsInterceptor;
import com.lanvenex.cast.base.network.status.NetworkChangeListener;
import com.lanvenex.cast.base.network.status.NetworkStatus;
import com.lanvenex.cast.base.network.status.NetworkStatusObserver;
import com.lanvenex.cast.base.network.status.NetworkType;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class NetworkEngine implements NetworkStatusObserver {

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile NetworkEngine instance;

    private String host;

    private String scheme;

    private String userAgent;

    private OkHttpClient client;

    private Map<String, Object> commonParams;

    private NetworkStatus networkStatus = new NetworkStatus();

    private NetworkEngine() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static NetworkEngine getInstance() {
        if (instance == null) {
            synchronized (NetworkEngine.class) {
                if (instance == null) {
                    instance = new NetworkEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the platform's default X509 trust manager. It returns null if the algorithm or key
     * store fails, or if no X509TrustManager is offered.
     */
    private X509TrustManager createTrustManager() {
        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prepares the NetworkStatus that the device, IP, proxy, operator and network type getters
     * below all read from.
     */
    public void init(Application application) {
        networkStatus.init(application);
    }

    public String getDeviceId() {
        return networkStatus.getDeviceId();
    }

    /**
     * The client is built once and cached, so HttpDnsConfig or trust settings read here only
     * affect the first call. Every later call returns the same client.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The HTTP DNS resolver replaces OkHttp's default lookup only while HttpDnsConfig is
            // not disabled.
            if (!HttpDnsConfig.isDisabled()) {
                builder.dns(new HttpDnsInterceptor());
            }
            X509TrustManager trustManager = createTrustManager();
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null SecureRandom make the context use the default ones.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // The TLS-restricting factory is installed only when both the context and the trust
            // manager exist; otherwise OkHttp keeps its default TLS setup.
            if (sslContext != null && trustManager != null) {
                builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), trustManager);
            }
            // Connect and read time out after 15 seconds; writes get 100 seconds.
            builder.connectTimeout(15 * 1000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(15 * 1000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(100 * 1000L, TimeUnit.MILLISECONDS);
            // Asynchronous calls run on the shared ThreadUtils.networkPool rather than an executor
            // created by OkHttp.
            builder.dispatcher(new Dispatcher(ThreadUtils.networkPool));
            client = builder.build();
        }
        return client;
    }

    public String getLocalIp() {
        return networkStatus.getLocalIp();
    }

    public String getMacAddress() {
        return networkStatus.getMacAddress();
    }

    public NetworkType getNetworkType() {
        return networkStatus.getNetworkType();
    }

    public String getOperator() {
        return networkStatus.getOperator();
    }

    public String getCountry() {
        return networkStatus.getCountry();
    }

    /**
     * Stays null until setUrlBase succeeds. ApiRequest puts it directly after the scheme.
     */
    String getHost() {
        return host;
    }

    String getScheme() {
        return scheme;
    }

    /**
     * Returns the same map object that setUrlBase received. UrlParamsRequest only fills in the
     * keys that a request did not set itself.
     */
    Map<String, Object> getCommonParams() {
        return commonParams;
    }

    public String getProxyHost() {
        return networkStatus.getProxyHost();
    }

    public String getProxyPort() {
        return networkStatus.getProxyPort();
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which is reported as disabled.
     */
    @SuppressLint("MissingPermission")
    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.isEnabled();
    }

    public boolean isProxyEnabled() {
        return networkStatus.isProxyEnabled();
    }

    public boolean isWifi() {
        return getNetworkType() == NetworkType.WIFI;
    }

    /**
     * 设置统一的baseUrl scheme 和 host, commonParams如果发现key相同，则不使用
     */
    public void setUrlBase(String scheme, String host, Map<String, Object> commonParams) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            NetworkLog.error("NetworkEngine", "try to setUrlBase with empty sheme or host");
            return;
        }
        this.scheme = scheme;
        this.host = host;
        this.commonParams = commonParams;
    }

    /**
     * Never returns null: an unset user agent is replaced by "" and kept.
     */
    String getUserAgent() {
        if (userAgent == null) {
            userAgent = "";
        }
        return userAgent;
    }

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        networkStatus.setNetworkChangeListener(listener);
    }

    /**
     * Null is accepted here and is read back as "".
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
