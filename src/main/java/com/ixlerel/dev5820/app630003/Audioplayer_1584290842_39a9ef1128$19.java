/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584290842_39a9ef1128$19 implements Runnable {
   final Audioplayer_1584290842_39a9ef1128 audioplayer;

   Audioplayer_1584290842_39a9ef1128$19(Audioplayer_1584290842_39a9ef1128 audioplayer) {
      this.audioplayer = audioplayer;
   }

   @Override
   public final void run() {
      this.audioplayer.removeDialog(3);
      // The player itself serves as the Context for the toast.
      Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
