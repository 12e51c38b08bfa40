// Stand-in for the maker's Volley fork header parser, not the real library: the served
// com.android.volley.toolbox.HttpHeaderParser under the fork's name.
package com.lanvenex.tencent.volley.toolbox;

public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {
}
