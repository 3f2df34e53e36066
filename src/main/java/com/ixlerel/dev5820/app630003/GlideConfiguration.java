/*
 * A Glide module that makes Glide decode bitmaps preferring ARGB_8888, full 32-bit colour with
 * alpha, over its default format; registerComponents adds nothing.
 */
package com.ixlerel.dev5820.app630003;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

@SuppressWarnings("unused")
public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
