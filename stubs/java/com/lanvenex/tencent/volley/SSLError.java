// Stand-in for the maker's Volley fork SSLError, not the real library.
package com.lanvenex.tencent.volley;

public class SSLError extends VolleyError {

    public SSLError(Throwable cause) {
        super(cause);
    }
}
