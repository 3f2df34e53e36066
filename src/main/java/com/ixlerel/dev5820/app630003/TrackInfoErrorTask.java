package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    private final Audioplayer_1584293381_e552d61e38 outer;
    
    TrackInfoErrorTask(Audioplayer_1584293381_e552d61e38 o) {
        outer = o;
    }
    
    @Override
    public final void run() {
        // Closes dialog 3 and shows a toast; the track fields are left unchanged.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
