package com.lanvenex.cast.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager that creates CastRequestBuilder instances and keeps its
 * request options wrapped as CastRequestOptions.
 */
@SuppressWarnings("unused")
public class CastRequestManager extends RequestManager {
    public CastRequestManager(Glide glide, Lifecycle lifecycle,
                              RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder made through as is a CastRequestBuilder, which is what makes the casts in asBitmap()
     * and in the builder overrides valid.
     */
    @Override
    public <ResourceType> CastRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new CastRequestBuilder<>(
                glide, this, resourceClass, context);
    }

    @Override
    public CastRequestBuilder<Bitmap> asBitmap() {
        return (CastRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * Any options that are not already CastRequestOptions are copied into a new
     * CastRequestOptions, so the stored options always have this type.
     */
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof CastRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new CastRequestOptions().apply(toSet));
        }
    }
}
