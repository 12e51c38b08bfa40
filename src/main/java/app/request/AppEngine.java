package app.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanvenex.tencent.volley.i;
import com.lanvenex.tencent.volley.l;
import com.lanvenex.tencent.volley.n;
import com.lanvenex.tencent.volley.o;

/**
 * Sends requests through queue. In request mode 4, unless the timeout mode is 3, a delayed task on
 * the CACHE_HIT thread delivers cached data if the network has not answered in time.
 */
public class AppEngine {

    CacheHitRunnable cacheHitTask;
    private HandlerThread thread;
    private long logicTimeOut = 0; //逻辑超时时间

    Handler handler;
    final n queue;

    public AppEngine(n q) {
        this.queue = q;
        thread = new HandlerThread("CACHE_HIT");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    static String firstNonEmpty(String primary, String fallback) {
        return TextUtils.isEmpty(primary) ? fallback : primary;
    }

    public <T> void send(CgiRequest<T> request, AppResponseHandler<T> handler) {
		if (request == null || handler == null) {
			return;
		}
        // Only a positive engine-wide value overrides the request's own timeout.
        if (logicTimeOut > 0) { //设置了逻辑超时，就使用设置的
            request.setLogicTimeOut(logicTimeOut);
        }
		String url = request.makeRequestUrl();
 		request.setUrl(url);
		//如果需要先返回缓存数据，先启动定时器
		if (request.getRequestMode() == 4 && request.getLogicTimeOutMode() != 3) {
			// One task instance is reused. Setup overwrites the request and handler of any
			// still-pending post, and removeCallbacks cancels every pending post of it.
			if (cacheHitTask == null) {
				cacheHitTask = new CacheHitRunnable<>();
			}
			cacheHitTask.setup(request, handler, queue);
			this.handler.postDelayed(cacheHitTask, request.getLogicTimeOut(request.getLogicTimeOutMode()));
		}
		request.setListener(new SuccessListener(this, request, handler));
		request.setErrorListener(new ErrorListener(this, url, request, handler));
		queue.a(request);
	}

    static class CacheHitRunnable<T> implements Runnable {
        CgiRequest<T> request;
        AppResponseHandler<T> handler;
        n queue;

        private CacheHitRunnable() {}

        public void setup(CgiRequest<T> request, AppResponseHandler<T> handler, n queue) {
            this.request = request;
            this.handler = handler;
            this.queue = queue;
        }

        @Override
        public void run() {
            // With no cached body nothing is delivered, and the network result arrives normally.
            com.lanvenex.tencent.volley.a_2.a_3 cacheEntry = queue.a().get(request.getCacheKey());
            if (cacheEntry != null && cacheEntry.a != null && cacheEntry.a.length != 0) {
                request.setIsCahceDelay(false);
                request.setShouldCache(false);
                i.a().b(request.getCacheKey());
                // Listeners are detached before delivering, so the later network response does not
                // reach the handler a second time.
                request.setListener(null);
                request.setErrorListener(null);
                request.markDelivered();
                request.addMarker("cache-hit");
                o<T> response = request.parseNetworkResponse(new l(cacheEntry.a, cacheEntry.f));
                if (response.a()) {
                    handler.onSuccess(response.a, true);
                } else {
                    RespErrorData respError = new RespErrorData();
                    respError.bizCode = request.mReturnCode;
                    respError.reqUrl = request.getUrl();
                    respError.errMsg = response.c.getMessage();
                    handler.onFailure(respError);
                }
            }
        }
    }
}
