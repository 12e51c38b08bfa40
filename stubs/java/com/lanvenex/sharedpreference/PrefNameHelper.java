// Stand-in for the maker's multi-process preferences library, not the real library.
package com.lanvenex.sharedpreference;

public class PrefNameHelper {

    /** The authority under which a package shares its preferences. */
    public static String getPrefName(String packageName) {
        return packageName + ".sharedpreference";
    }

    /** The same authority, as the callers that build a provider address name it. */
    public static String buildUri(String packageName) {
        return getPrefName(packageName);
    }
}
