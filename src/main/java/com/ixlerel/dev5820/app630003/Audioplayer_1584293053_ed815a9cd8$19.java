/*
 * Runnable bound to one owner that closes dialog 3 and shows a long toast saying track info could
 * not be fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584293053_ed815a9cd8$19 implements Runnable {
    final  Audioplayer_1584293053_ed815a9cd8 owner;
    
    Audioplayer_1584293053_ed815a9cd8$19(Audioplayer_1584293053_ed815a9cd8 audioplayer) {
        super();
        owner = audioplayer;
    }
    @Override
    final public void run() {
        owner.removeDialog(3);
        // Failed to load - notify the user.
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
