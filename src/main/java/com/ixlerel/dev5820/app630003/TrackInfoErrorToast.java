/*
 * Closes the activity's dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
  final Audioplayer_1584293543_72eeb77d95 activity;
  
  TrackInfoErrorToast(Audioplayer_1584293543_72eeb77d95 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
