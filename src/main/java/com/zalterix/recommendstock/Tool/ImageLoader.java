package com.zalterix.recommendstock.Tool;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * Puts images into views: resource ids directly, URLs through Glide.
 */
public class ImageLoader {

    public static void loadImageRes(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    public static void loadBackgroundRes(LinearLayout layout, int resId) {
        layout.setBackgroundResource(resId);
    }

    public static void loadImageUrl(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
