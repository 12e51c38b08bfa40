/*
 * Handles the reply to the key request that TvTicketTool.getTvskeyFromNetwork sends, parsing the
 * JSON and writing the outcome into TvTicketTool's static fields. A non-zero "ret", a JSON error
 * or an empty decoded key each raise retryCount and call getTvskeyFromNetwork again, which stops
 * sending once the count reaches three. A usable key resets the count, stores the key with its
 * update time and schedules the next fetch. The callback keeps the random key the request was
 * built with, because the server ticket is decoded with that same random key and the guid.
 */
package com.lanvenex.cast.business.ticket;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.Logger;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.base.utils.thread.executor.DelayExecutor;

import org.json.JSONException;
import org.json.JSONObject;

final class TvSkeyCallback implements ResponseCallback<String> {
    final String randomKey;
    final String guid;
    final Context context;

    TvSkeyCallback(String randomKey, String guid, Context context) {
        this.randomKey = randomKey;
        this.guid = guid;
        this.context = context;
    }

    /**
     * A transport error leaves retryCount, the cached key and its timing as they are and schedules
     * no further fetch.
     */
    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onResponse(String str) {
        Logger.info("TvTicketTool", "[getTvskeyFromNetWork] auth ret: " + str);
        try {
            JSONObject json = new JSONObject(str);
            // A missing "result" or "data" object makes getJSONObject throw, which lands in the
            // JSONException branch below and retries as well.
            if (json.getJSONObject("result").optInt("ret", 0) != 0) {
                JSONObject errorData = json.getJSONObject("data");
                if (errorData != null) {
                    // The server time from a failed reply is kept so that the next
                    // TvSkeyRequest.getUrl passes it into the client ticket.
                    TvTicketTool.sysTime = errorData.optInt("sys_time");
                }
                TvTicketTool.retryCount = TvTicketTool.retryCount + 1;
                TvTicketTool.getTvskeyFromNetwork(this.context);
                return;
            }
            JSONObject data = json.getJSONObject("data");
            String ticketServer = data.optString("ticket_server");
            // expires is in seconds: it is multiplied by 1000 for the refresh delay below and for
            // the staleness check in TvTicketTool.getTvsKey.
            TvTicketTool.expires = data.optLong("expires");
            Logger.info("TvTicketTool", "[getTvskeyFromNetWork] strTicketSerter: " + ticketServer);
            String skey = "";
            try {
                // A failure in the native decode is only logged and leaves skey empty, so it takes
                // the retry branch below.
                skey = TvTicketTool.decGuidSkey(ticketServer, this.randomKey, this.guid);
            } catch (Throwable th) {
                Logger.error("TvTicketTool", "TvTicketTool: decGuidSkey failed");
            }
            Logger.info("TvTicketTool", "strTvSkey empty: " + TextUtils.isEmpty(skey) + ", expires: " + TvTicketTool.expires);
            if (TextUtils.isEmpty(skey)) {
                TvTicketTool.retryCount = TvTicketTool.retryCount + 1;
                TvTicketTool.getTvskeyFromNetwork(this.context);
                return;
            }
            // The count goes back to 0 before the refresh is scheduled, so that scheduled fetch is
            // not blocked by earlier failures.
            TvTicketTool.retryCount = 0;
            if (!TextUtils.equals(TvTicketTool.tvsKey, skey)) {
                TvTicketTool.tvsKey = skey;
            }
            // The time is set on every success, even when the key is unchanged, so getTvsKey's
            // expiry window starts again from now.
            TvTicketTool.updateTime = System.currentTimeMillis();
            // With expires 7200 the delay is (7200 - 10) * 1000 = 7,190,000 ms.
            final Context context = this.context;
            // Refresh the key ten seconds before it expires.
            DelayExecutor.postDelayed(() -> TvTicketTool.getTvskeyFromNetwork(context), (TvTicketTool.expires - 10) * 1000);
        } catch (JSONException e) {
            // Retries before logging, with the same counter limit as a non-zero "ret".
            TvTicketTool.retryCount = TvTicketTool.retryCount + 1;
            TvTicketTool.getTvskeyFromNetwork(this.context);
            Logger.error("TvTicketTool", "[getTvskeyFromNetWork] Exception: " + e.getMessage());
        }
    }
}
