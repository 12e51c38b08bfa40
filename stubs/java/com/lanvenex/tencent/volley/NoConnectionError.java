// Stand-in for the maker's Volley fork NoConnectionError, not the real library.
package com.lanvenex.tencent.volley;

public class NoConnectionError extends VolleyError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
