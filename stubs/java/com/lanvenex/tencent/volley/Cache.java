// Stand-in for the cache interface of the maker's Volley fork, not the real library.
// It is the served com.android.volley.Cache (its Entry included) under the fork's name.
package com.lanvenex.tencent.volley;

public interface Cache extends com.android.volley.Cache {
}
