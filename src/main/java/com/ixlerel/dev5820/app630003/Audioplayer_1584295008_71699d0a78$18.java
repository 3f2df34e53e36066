package com.ixlerel.dev5820.app630003;

/**
 * Shows dialog 2 with only the item's title and path. Artist, album, genre and comment are empty.
 */
final class Audioplayer_1584295008_71699d0a78$18
  implements Runnable
{
  final Audioplayer_1584295008_71699d0a78 this$0;
  final AudioItem val$item;

  Audioplayer_1584295008_71699d0a78$18(Audioplayer_1584295008_71699d0a78 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1584295008_71699d0a78.access$5300(this.this$0);
    // Here access$5500 runs before the info fields are set, unlike the track-info path.
    Audioplayer_1584295008_71699d0a78.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoPath = this.val$item.path;
    Audioplayer_1584295008_71699d0a78.access$5100(this.this$0);
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
