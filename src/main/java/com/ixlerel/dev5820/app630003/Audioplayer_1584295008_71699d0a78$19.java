package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584295008_71699d0a78$19
  implements Runnable
{
  final Audioplayer_1584293053_ed815a9cd8 this$0;

  Audioplayer_1584295008_71699d0a78$19(Audioplayer_1584293053_ed815a9cd8 activity)
  {
    this.this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Dialog 3 is removed first. Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
