package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295008_71699d0a78$17
  implements TrackInfoListener
{
  final Audioplayer_1584295008_71699d0a78 this$0;
  final AudioItem val$item;

  Audioplayer_1584295008_71699d0a78$17(Audioplayer_1584295008_71699d0a78 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
    this.this$0.removeDialog(3);
    Audioplayer_1584295008_71699d0a78.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      // Without track info these fields become empty strings, never null.
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoPath = this.val$item.path;
    Audioplayer_1584295008_71699d0a78.access$5100(this.this$0);
    // Set before showDialog(2), after all info fields are filled.
    this.this$0.trackInfoReady = true;
    Audioplayer_1584295008_71699d0a78.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
