package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stands in for Umeng share's image media (vendor SDK, served by no registry): it holds the image
 * (a drawable resource or a bitmap) used as a share thumbnail.
 */
public class UMImage {

    private final Context context;
    private final int resId;
    private final Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.resId = 0;
        this.bitmap = bitmap;
    }
}
