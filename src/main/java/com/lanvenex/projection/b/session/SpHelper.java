/*
 * Static wrapper over the "projection_aphone" SharedPreferences for strings and serialized
 * objects. The preferences are opened lazily from SessionManager's Context. While that Context is
 * null, writes are silently dropped and reads return null, and each call tries to open the
 * preferences again.
 */
package com.lanvenex.projection.b.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvenex.common.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

public class SpHelper {
    private static SharedPreferences preferences;

    private static void initPreferences(){
        // getContext is called twice, so a Context that becomes null between the two calls would
        // throw.
        if(SessionManager.getInstance().getContext() != null) {
            preferences = SessionManager.getInstance().getContext().getSharedPreferences("projection_aphone", Context.MODE_PRIVATE);
        }
    }
    public static void putString(String key, String value){
        if(preferences == null){
            initPreferences();
        }
        if(preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread, so the value is on disk when the
            // method returns.
            editor.commit();
        }
    }
    public static String getString(String key){
        if(preferences == null){
            initPreferences();
        }
        String value  = null;
        if(preferences != null){
            value = preferences.getString(key, null);
            // The value is logged together with its key on every read.
            MyLog.info("SPHelper", key + ":" + value);
        }
        return value;
    }

    public static void putObject(String key, Object value){
        // An empty key or a null value returns without touching the stored data.
        if(TextUtils.isEmpty(key) || value == null){
            return;
        }
        if(preferences == null){
            initPreferences();
        }
        if(preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            try {
                // If serialization throws, nothing is put, and the commit that follows leaves the
                // key's old value as it was.
                editor.putString(key, serialize(value));
            } catch (IOException e) {
                e.printStackTrace();
            }
            editor.commit();
        }

    }


    // 对象序列化后按 ISO-8859-1 转成字符串，再做 URL 编码
    private static String serialize(Object object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        // ISO-8859-1 maps every byte 0–255 to exactly one char, so no byte of the serialized
        // stream is lost in the String.
        String serStr = byteArrayOutputStream.toString("ISO-8859-1");
        // URL encoding turns the control and high chars into plain ASCII escapes before the text
        // is stored.
        serStr = URLEncoder.encode(serStr, "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        return serStr;

    }

}
