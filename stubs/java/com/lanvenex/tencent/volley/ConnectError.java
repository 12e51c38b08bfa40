// Stand-in for the maker's Volley fork ConnectError, not the real library.
package com.lanvenex.tencent.volley;

public class ConnectError extends VolleyError {

    public ConnectError(Throwable cause) {
        super(cause);
    }
}
