// Stand-in for the cache types of the maker's Volley fork, not the real library.
package com.tencent.qqlive.constants;

public enum APPCacheType {
    CGI
}
