/*
 * Forwards a network result to the AppResponseHandler, first cancelling any pending cache-hit task
 * for mode-4 requests so the timer cannot also deliver cached data.
 */
package app.request;

import com.lanvenex.tencent.volley.Response;

class SuccessListener implements Response.Listener {
    final AppEngine owner;
    final AppResponseHandler handler;
    final CgiRequest request;

    SuccessListener(AppEngine owner, CgiRequest request, AppResponseHandler handler) {
        this.owner = owner;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void onResponse(Object result, boolean fromCache) {
        //收到结果，取消缓存命中的定时任务
        if (request.getRequestMode() == 4
                && request.getLogicTimeOutMode() != 3) {
            owner.handler.removeCallbacksAndMessages(request);
        }
        // fromCache is passed on exactly as the queue reported it.
        handler.onSuccess(result, fromCache);
    }
}
