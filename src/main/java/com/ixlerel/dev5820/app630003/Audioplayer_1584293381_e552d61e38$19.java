/*
 * Closes dialog 3 on the outer activity and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584293381_e552d61e38$19 implements Runnable {
    private final Audioplayer_1584290842_39a9ef1128 outer;
    
    Audioplayer_1584293381_e552d61e38$19(Audioplayer_1584290842_39a9ef1128 o) {
        outer = o;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
