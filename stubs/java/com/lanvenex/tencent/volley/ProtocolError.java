// Stand-in for the maker's Volley fork ProtocolError, not the real library.
package com.lanvenex.tencent.volley;

public class ProtocolError extends VolleyError {

    public ProtocolError(Throwable cause) {
        super(cause);
    }
}
