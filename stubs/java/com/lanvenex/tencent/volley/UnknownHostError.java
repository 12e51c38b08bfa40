// Stand-in for the maker's Volley fork UnknownHostError, not the real library.
package com.lanvenex.tencent.volley;

public class UnknownHostError extends VolleyError {

    public UnknownHostError(Throwable cause) {
        super(cause);
    }
}
