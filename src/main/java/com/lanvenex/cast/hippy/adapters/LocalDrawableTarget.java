package com.lanvenex.cast.hippy.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.tencent.mtt.hippy.adapter.image.HippyDrawableTarget;

import java.io.InputStream;

public class LocalDrawableTarget implements HippyDrawableTarget {
    private String mUrl;

    public LocalDrawableTarget(String url) {
        mUrl = url;
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public Bitmap a() {
        PLog.debug("LocalDrawableTarget", "getBitmap mUrl : " + mUrl);
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }

        try {
            if (mUrl.startsWith("data:")) {
                Bitmap bitmap = null;
                String base64_key = ";base64,";
                // Only the text after the first ";base64," is decoded, and a data URI without that
                // marker returns null. For "data:image/png;base64,AAAA" the marker is 8 characters
                // long, so the substring starting at index + 8 is "AAAA".
                int index = mUrl.indexOf(base64_key);
                if (index >= 0) {
                    String base64String = mUrl.substring(index + base64_key.length());
                    byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                }
                return bitmap;
            }
            else if (mUrl.startsWith("file://")) {
                String filePath = mUrl.substring("file://".length());
                return BitmapFactory.decodeFile(filePath);
            }
            // assets or drawable resource name
            else {
                InputStream is = null;
                try {
                    Context context = AppContext.getContext();
                    if (mUrl.startsWith("assets://")) {
                        is = context.getAssets().open(mUrl.substring("assets://".length()));
                    } else {
                        // getIdentifier returns 0 for an unknown name; openRawResource then
                        // throws, and the outer catch turns that into null.
                        int resourceId = context.getResources().getIdentifier(mUrl, "drawable", context.getPackageName());
                        is = context.getResources().openRawResource(resourceId);
                    }

                    return BitmapFactory.decodeStream(is);
                } finally {
                    // The stream is closed even when decoding throws; a failure from close is also
                    // swallowed by the outer catch.
                    if (null != is) {
                        is.close();
                    }
                }
            }
        } catch (Throwable e) {
        }

        return null;
    }

    @Override
    public Object d() {
        return null;
    }

    @Override
    public String e() {
        // Returns the URL exactly as given to the constructor.
        return mUrl;
    }
}
