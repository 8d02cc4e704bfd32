package com.zalterix.recommendstock.Tool;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.zalterix.recommendstock.R;

/**
 * Puts images into views: resource ids directly, URLs through Glide.
 */
public class ImageLoader {

    static {
        // Glide keeps its request under an id, so callers may still set a view's plain tag.
        ViewTarget.setTagId(R.id.glide_custom_view_target_tag);
    }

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
