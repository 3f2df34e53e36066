/*
 * Closes dialog 3 on its activity and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

 final class Audioplayer_1584296191_eb6975be5d$19 implements Runnable {
     Audioplayer_1584296191_eb6975be5d$19(Audioplayer_1584293053_ed815a9cd8 activity) {
        this.outer = activity;
    }
    final Audioplayer_1584293053_ed815a9cd8 outer;
    
	@Override
	public final void run() {
		// Dialog 3: getting track info
		outer.removeDialog(3);
		Toast.makeText(
			outer, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG
		).show();
	}
	
}
