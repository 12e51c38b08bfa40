// Stand-in for the maker's Volley fork retry policy, not the real library: the served
// com.android.volley.DefaultRetryPolicy under the fork's name.
package com.lanvenex.tencent.volley;

public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy {

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
