/*
 * Builds and holds one process-wide set of networking objects: a Volley request queue whose DNS
 * goes through AppHttpDns, a bitmap cache with an image loader on that queue, and an AppEngine
 * sharing the same queue. initialize must run before getInstance, which throws until then. Later
 * initialize calls are logged and ignored, so their arguments have no effect.
 */
package app.dns;

import android.content.Context;

import com.lanvenex.tencent.volley.RequestQueue;
import com.lanvenex.tencent.volley.VolleyLog;
import com.lanvenex.tencent.volley.toolbox.BitmapCache;
import com.lanvenex.tencent.volley.toolbox.ImageLoader;
import com.lanvenex.tencent.volley.toolbox.Volley;

import app.request.AppEngine;

public class GlobalManager {
	private static GlobalManager instance = null;

	private RequestQueue requestQueue;

	private BitmapCache pool;
	private ImageLoader imageLoader;
	private AppEngine appEngine;

	private GlobalManager(Context context, int poolSize, boolean multi,
			HostResolver httpNsResolver) {
		// create request queue; without a resolver of its own it asks the shared HTTP-DNS one at each lookup
		AppHttpDns dns = new AppHttpDns(httpNsResolver);
		// The multi flag picks the Volley factory: true uses the overload without a pool size,
		// false passes poolSize through.
		if (multi) {
			requestQueue = Volley.newRequestQueue(context,
					dns);
		} else {
			requestQueue = Volley.newRequestQueue(
					context, poolSize, dns);
		}
		// create bitmap pool
		pool = new BitmapCache();
		// 5 * (1 << 10) = 5120 KB.
		pool.setMaxSize(5 * (1 << 10));

		// create image loader
		ImageLoader imageLoader = new ImageLoader(requestQueue, pool);
		this.imageLoader = imageLoader;
		
		this.appEngine = new AppEngine(requestQueue);
	}

	public synchronized static void initialize(Context context, int poolSize,
			boolean multi, HostResolver httpNsResolver) {
		if (instance == null) {
			// Only the application context reaches Volley, so an Activity or Service passed in is
			// not the one the queue is built with.
			instance = new GlobalManager(context.getApplicationContext(),
					poolSize, multi, httpNsResolver);

		} else {
			VolleyLog.c("GlobalManager", "has allready init!!");
		}
	}

	/**
	 * All static accessors share the class lock, so a getInstance racing initialize sees either
	 * null and throws, or the fully built instance.
	 */
	public synchronized static GlobalManager getInstance() {
		if (instance == null) {
			throw new RuntimeException(
					"please call initVolley before use it!");
		}
		return instance;
	}
	

	public synchronized static boolean isInitialized() {
		return instance != null;
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			throw new IllegalStateException("ImageLoader not initialized");
		}
		return imageLoader;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return requestQueue;
	}

	public AppEngine getAppEngine() {
		if (appEngine == null) {
			throw new IllegalStateException("AppEngine not initialized");
		}
		return appEngine;
	}
	
}
