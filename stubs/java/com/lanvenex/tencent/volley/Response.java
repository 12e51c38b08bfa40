// Stand-in for the maker's Volley fork Response, not the real library.
package com.lanvenex.tencent.volley;

public class Response<T> {

    /** Receives a parsed result; fromCache is true when it was read from the cache. */
    public interface Listener<T> {
        void onResponse(T response, boolean fromCache);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;

    public final Cache.Entry cacheEntry;

    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
