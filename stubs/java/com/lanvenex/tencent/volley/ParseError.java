// Stand-in for the maker's Volley fork ParseError, not the real library.
package com.lanvenex.tencent.volley;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
