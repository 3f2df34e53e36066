/*
 * Runnable that removes dialog 3 from its owner activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584295008_71699d0a78$19
  implements Runnable
{
  final Audioplayer_1584293053_ed815a9cd8 owner;

  Audioplayer_1584295008_71699d0a78$19(Audioplayer_1584293053_ed815a9cd8 activity)
  {
    this.owner = activity;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
