// Stand-in for the maker's Volley fork SocketError, not the real library.
package com.lanvenex.tencent.volley;

public class SocketError extends VolleyError {

    public SocketError(Throwable cause) {
        super(cause);
    }
}
