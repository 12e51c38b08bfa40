/*
 * Caches a key fetched from the server, using native routines from the "tv-ticket-tool" library to
 * build the client ticket and to decode the reply. getTvsKey returns the cached key and, when it
 * is empty or older than expires seconds, calls getTvskeyFromNetwork. That call enqueues a
 * TvSkeyRequest whose URL carries the guid and a ticket made from the guid, the guid secret, a
 * fresh random string and the last sysTime. The static fields are shared with TvSkeyCallback,
 * which fills them when the reply arrives; getTvsKey returns the field as it stands when
 * getTvskeyFromNetwork returns.
 */
package com.lanvenex.cast.business.ticket;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.Logger;
import com.lanvenex.cast.base.network.StringResponseRequest;
import com.lanvenex.cast.base.utils.NetworkUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;

public class TvTicketTool {

    /**
     * Server time taken from a failed reply and fed into the next client ticket; 0 until such a
     * reply arrives.
     */
    static int sysTime = 0;
    /**
     * Consecutive failed attempts; getTvskeyFromNetwork sends nothing once it reaches 3, and a
     * successful reply in TvSkeyCallback sets it back to 0.
     */
    static int retryCount = 0;
    static String tvsKey = "";
    /**
     * Key lifetime in seconds; while it is 0, getTvsKey treats the key as expired as soon as at
     * least one millisecond has passed since updateTime.
     */
    static long expires = 0;
    static long updateTime = 0;

    static {
        try {
            // A load failure is only logged; any later native call then throws an
            // UnsatisfiedLinkError, which the wrappers below and TvSkeyCallback catch.
            System.loadLibrary("tv-ticket-tool");
        } catch (Throwable th) {
            Logger.error("TvTicketTool", "loadLibrary tv-ticket-tool failed: " + th);
        }
    }

    public native static String decGuidSkey(String serverTicket, String randomKey, String guid);

    public native static String decServerTicket(String tvsKey, String guid, long randStr);

    public native static String getBigTicket(long pbType, String guid, String tvsKey, int sysTime);

    public native static String getGuidBigTicket(String guid, String tvsKey, String randStr, int sysTime);

    public native static String getSecureRandString();

    /**
     * Turns any Throwable from the native call into "", which getTvskeyFromNetwork treats as
     * failure.
     */
    public static String safeGetSecureRandString() {
        String str;
        try {
            str = getSecureRandString();
        } catch (Throwable th) {
            Logger.error("TvTicketTool", "TvTicketTool: getSecureRandString failed");
            return "";
        }
        return str;
    }

    public static void getTvskeyFromNetwork(final Context context) {
        // Neither this limit nor the offline case changes retryCount, so after three failed
        // replies every later call only logs.
        if (retryCount >= 3) {
            Logger.error("TvTicketTool", "[getTvskeyFromNetWork] extend retrycount");
        } else if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.error("TvTicketTool", "[getTvskeyFromNetWork] NetworkInfo is null");
        } else {
            final String guid = GuidManager.getInstance().getGuid();
            final String randomKey = safeGetSecureRandString();
            // An empty random string stops the fetch before any request is built, also without
            // raising retryCount.
            if (TextUtils.isEmpty(randomKey)) {
                Logger.error("TvTicketTool", "[getTvskeyFromNetWork] strRandom is null");
                return;
            }
            TvSkeyRequest request = new TvSkeyRequest();
            // Set before enqueue because getUrl reads it to build the client ticket.
            request.randomKey = randomKey;
            request.enqueue(new TvSkeyCallback(randomKey, guid, context));
        }
    }

    private static class TvSkeyRequest extends StringResponseRequest<String> {
        private String randomKey;

        @Override
        protected String parseBody(String response) {
            // The raw body is passed unchanged, so TvSkeyCallback does all JSON parsing.
            return response;
        }

        @Override
        protected String getUrl() {
            // The URL is rebuilt on each call from the current guid, secret and sysTime, so a
            // sysTime stored by a failed reply reaches the retry.
            String guid = GuidManager.getInstance().getGuid();
            String ticketClient = TvTicketTool.safeGetGuidBigTicket(guid, GuidManager.getInstance().getSecret(), this.randomKey, TvTicketTool.sysTime);
            StringBuilder sb = new StringBuilder(("https://" + CommInfoManager.getInstance().getVideoDomain()) + "/pivos-tvbin/auth/get_tvskey");
            sb.append("?version=1&format=json");
            sb.append("&guid=" + guid);
            sb.append("&ticket_client=" + ticketClient);
            sb.append("&Q-UA=" + CommInfoManager.getInstance().buildQueryString(true));
            return sb.toString();
        }
    }

    /**
     * Same pattern as safeGetSecureRandString: a native failure yields "", and getUrl then sends
     * an empty ticket_client.
     */
    public static String safeGetGuidBigTicket(String str, String str2, String str3, int i) {
        String str4;
        try {
            str4 = getGuidBigTicket(str, str2, str3, i);
        } catch (Throwable th) {
            Logger.error("TvTicketTool", "TvTicketTool: getGuidBigTicket failed");
            str4 = "";
        }
        return str4;
    }

    // Returns the cached key and requests a new one when it is missing or expired.
    public static String getTvsKey(Context context) {
        // Example: with expires 7200 and a call 7,300,000 ms after updateTime, 7,300,000 >
        // 7,200,000, so a fetch starts while the old key is still returned.
        if (TextUtils.isEmpty(tvsKey) || System.currentTimeMillis() - updateTime > expires * 1000) {
            Logger.error("TvTicketTool", "getTVSKey fail");
            getTvskeyFromNetwork(context);
        }
        return tvsKey;
    }
}
