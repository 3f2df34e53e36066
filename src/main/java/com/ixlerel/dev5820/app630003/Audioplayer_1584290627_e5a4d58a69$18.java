package com.ixlerel.dev5820.app630003;

/**
 * Shows track info for one item with only its title and description, leaving every other field
 * blank.
 */
final class Audioplayer_1584290627_e5a4d58a69$18 implements Runnable
{
    final Audioplayer_1584290627_e5a4d58a69 this$0;
    final AudioItem item;

    Audioplayer_1584290627_e5a4d58a69$18(final Audioplayer_1584290627_e5a4d58a69 this$0, final AudioItem item) {
        super();
        this.this$0 = this$0;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfoDialog();
        this.this$0.refreshOptionsMenu();
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.formatTrackInfoFields();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
