/*
 * Sends CgiRequest objects through a Volley-style RequestQueue and, for request mode 4 with
 * logic-timeout mode other than 3, races the network against a delayed cache read. send builds the
 * URL, may post a CacheHitRunnable on a private HandlerThread keyed by the request, then installs
 * SuccessListener and ErrorListener, which remove that task by the same token when the network
 * answers. If the timer fires first and the cache holds non-empty data, the cached bytes are
 * parsed and delivered with fromCache true, and the request's listeners are cleared.
 */
package app.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvenex.tencent.volley.CacheDelayTracker;
import com.lanvenex.tencent.volley.NetworkResponse;
import com.lanvenex.tencent.volley.RequestQueue;
import com.lanvenex.tencent.volley.Response;

public class AppEngine {

    private HandlerThread thread;
    /**
     * When positive, send copies this onto each request before building its URL; zero leaves each
     * request's own timeout.
     */
    private long logicTimeOut = 0; //逻辑超时时间

    Handler handler;
    final RequestQueue queue;

    public AppEngine(RequestQueue q) {
        this.queue = q;
        // A dedicated looper thread runs the delayed cache-hit tasks, so they execute off the
        // caller's thread.
        thread = new HandlerThread("CACHE_HIT");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so firstNonEmpty(null, "Timeout")
     * and firstNonEmpty("", "Timeout") both give "Timeout".
     */
    static String firstNonEmpty(String primary, String fallback) {
        return TextUtils.isEmpty(primary) ? fallback : primary;
    }

    /**
     * A null request or handler makes this return with nothing queued and no callback.
     */
    public <T> void send(CgiRequest<T> request, AppResponseHandler<T> handler) {
		if (request == null || handler == null) {
			return;
		}
        if (logicTimeOut > 0) { //设置了逻辑超时，就使用设置的
            request.setLogicTimeOut(logicTimeOut);
        }
		String url = request.makeRequestUrl();
 		// The URL is fixed before the listeners are built because ErrorListener keeps this value
 		// for its error reports.
 		request.setUrl(url);
		//如果需要先返回缓存数据，先启动定时器
		if (request.getRequestMode() == 4 && request.getLogicTimeOutMode() != 3) {
			// Each request gets its own task, posted with the request as token so that the
			// request's listeners cancel only its own task.
			CacheHitRunnable<T> task = new CacheHitRunnable<>();
			task.setup(request, handler, queue);
			// The delay is the request's logic timeout for its mode, on the uptime clock: a 3000
			// ms timeout posted at uptime 10000 fires at 13000 unless removed first.
			this.handler.postAtTime(task, request,
					SystemClock.uptimeMillis() + request.getLogicTimeOut(request.getLogicTimeOutMode()));
		}
		request.setListener(new SuccessListener(this, request, handler));
		request.setErrorListener(new ErrorListener(this, url, request, handler));
		// Queued last, so both listeners are in place before any network result can arrive.
		queue.add(request);
	}

    static class CacheHitRunnable<T> implements Runnable {
        CgiRequest<T> request;
        AppResponseHandler<T> handler;
        RequestQueue queue;

        private CacheHitRunnable() {}

        public void setup(CgiRequest<T> request, AppResponseHandler<T> handler, RequestQueue queue) {
            this.request = request;
            this.handler = handler;
            this.queue = queue;
        }

        @Override
        public void run() {
            // Skips when a result was already delivered, for example when the network answer won
            // the race.
            if (request.hasHadResponseDelivered()) {
                return;
            }
            com.lanvenex.tencent.volley.Cache.Entry cacheEntry = queue.getCache().get(request.getCacheKey());
            // With no entry or empty data nothing happens, and the network result is delivered
            // normally later.
            if (cacheEntry != null && cacheEntry.data != null && cacheEntry.data.length != 0) {
                request.setIsCahceDelay(false);
                request.setShouldCache(false);
                CacheDelayTracker.getInstance().remove(request.getCacheKey());
                // Replacing the listeners that send installed means the later network result is no
                // longer routed to the handler through them.
                request.setListener(null);
                request.setErrorListener(null);
                // Marked delivered so hasHadResponseDelivered reports true from here on.
                request.markDelivered();
                request.addMarker("cache-hit");
                Response<T> response = request.parseNetworkResponse(new NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders));
                if (response.isSuccess()) {
                    handler.onSuccess(response.result, true);
                } else {
                    RespErrorData respError = new RespErrorData();
                    respError.bizCode = request.mReturnCode;
                    respError.reqUrl = request.getUrl();
                    respError.errMsg = response.error.getMessage();
                    handler.onFailure(respError);
                }
            }
        }
    }
}
