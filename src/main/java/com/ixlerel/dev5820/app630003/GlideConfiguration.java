package com.ixlerel.dev5820.app630003;

import com.bumptech.glide.f;

@SuppressWarnings("unused")
public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public void a(f builder) {
        // PREFER_ARGB_8888 asks for 32-bit bitmaps, four bytes per pixel.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }

}
