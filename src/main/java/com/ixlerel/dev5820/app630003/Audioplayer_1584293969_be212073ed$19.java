package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584293969_be212073ed$19 implements Runnable {
    final Audioplayer_1584293053_ed815a9cd8 this$0;

    Audioplayer_1584293969_be212073ed$19(Audioplayer_1584293053_ed815a9cd8 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
