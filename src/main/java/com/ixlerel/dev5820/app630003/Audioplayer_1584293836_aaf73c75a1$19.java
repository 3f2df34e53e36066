/*
 * Runnable that closes dialog 3 on the activity and shows unable_to_get_track_info as a long
 * toast, reporting that track info could not be obtained.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584293836_aaf73c75a1$19 implements Runnable {
    /**
     * The activity is used both to remove the dialog and as the toast's Context.
     */
    final Audioplayer_1584290280_d2ddf59c88 activity;

    Audioplayer_1584293836_aaf73c75a1$19(Audioplayer_1584290280_d2ddf59c88 audioplayer_1584293836_aaf73c75a1) {
        this.activity = audioplayer_1584293836_aaf73c75a1;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
