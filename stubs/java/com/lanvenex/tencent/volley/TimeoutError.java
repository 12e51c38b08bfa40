// Stand-in for the maker's Volley fork TimeoutError, not the real library.
package com.lanvenex.tencent.volley;

public class TimeoutError extends VolleyError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
