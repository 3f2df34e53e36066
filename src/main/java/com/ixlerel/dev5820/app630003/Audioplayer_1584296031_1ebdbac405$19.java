/*
 * Closes dialog 3 and tells the user, with a long toast, that track info could not be fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584296031_1ebdbac405$19 implements Runnable {
    final Audioplayer_1584290280_d2ddf59c88 activity;

    Audioplayer_1584296031_1ebdbac405$19(Audioplayer_1584290280_d2ddf59c88 activity) {
        this.activity = activity;
    }

        @Override public final void run() {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
}
