/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584299778_b5b9a2fe44$19 implements Runnable {
  final Audioplayer_1584293053_ed815a9cd8 owner;
  
  Audioplayer_1584299778_b5b9a2fe44$19(Audioplayer_1584293053_ed815a9cd8 activity) {
    this.owner = activity;
  }
  
  @Override
  public final void run() {
    this.owner.removeDialog(3);
    // The owner activity serves as the toast's Context.
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
