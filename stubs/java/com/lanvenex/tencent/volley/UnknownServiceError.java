// Stand-in for the maker's Volley fork UnknownServiceError, not the real library.
package com.lanvenex.tencent.volley;

public class UnknownServiceError extends VolleyError {

    public UnknownServiceError(Throwable cause) {
        super(cause);
    }
}
