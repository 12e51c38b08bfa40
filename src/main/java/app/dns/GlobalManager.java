package app.dns;

import android.content.Context;

import com.lanvenex.tencent.volley.n;
import com.lanvenex.tencent.volley.r;
import com.lanvenex.tencent.volley.toolbox.b_2;
import com.lanvenex.tencent.volley.toolbox.x;

import app.request.AppEngine;

public class GlobalManager {
	private static GlobalManager instance = null;

	private n requestQueue;

	private b_2 pool;
	private com.lanvenex.tencent.volley.toolbox.n imageLoader;
	private AppEngine appEngine;

	/**
	 * With multi true the queue is built without poolSize, so the value passed in is ignored.
	 */
	private GlobalManager(Context context, int poolSize, boolean multi,
			HostResolver httpNsResolver) {
		// create request queue
		if (multi) {
			requestQueue = x.a(context,
					httpNsResolver);
		} else {
			requestQueue = x.a(
					context, poolSize, httpNsResolver);
		}
		// create bitmap pool
		pool = new b_2();
		// 5 * (1 << 10) = 5120.
		pool.c(5 * (1 << 10));

		// create image loader
		com.lanvenex.tencent.volley.toolbox.n imageLoader = new com.lanvenex.tencent.volley.toolbox.n(requestQueue, pool);
		this.imageLoader = imageLoader;
		
		this.appEngine = new AppEngine(requestQueue);
	}

	public synchronized static void initialize(Context context, int poolSize,
			boolean multi, HostResolver httpNsResolver) {
		// Only the first call takes effect; later calls log and keep the original context, pool
		// size and resolver.
		if (instance == null) {
			// The application context is kept rather than the caller's, so an activity passed here
			// is not held for the life of the singleton.
			instance = new GlobalManager(context.getApplicationContext(),
					poolSize, multi, httpNsResolver);

		} else {
			r.c("GlobalManager", "has allready init!!");
		}
	}

	/**
	 * Throws until initialize has run; call isInitialized first when the order is not certain.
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

	public com.lanvenex.tencent.volley.toolbox.n getImageLoader() {
		if (imageLoader == null) {
			throw new IllegalStateException("ImageLoader not initialized");
		}
		return imageLoader;
	}

	public n getRequestQueue() {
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
