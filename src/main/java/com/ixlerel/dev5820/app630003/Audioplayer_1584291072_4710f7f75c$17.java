package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584291072_4710f7f75c$17 implements TrackInfoListener {
	Audioplayer_1584291072_4710f7f75c$17(final Audioplayer_1584291072_4710f7f75c this$0,
	 final AudioItem position) {
		this.this$0 = this$0;
		this.val$position = position;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo track){
		// remove progress bar
		this$0.removeDialog(3);
		this$0.onTrackLoadFinished();

		// Title and description always come from the item. Artist, album and comment come from
		// track, or are cleared when track is null.
		this$0.infoTitle = val$position.title;
		if (track != null) {
			this$0.infoArtist = track.artist;
			this$0.infoAlbum = track.album;
			this$0.infoComment = track.comment;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoComment = "";
		}
		this$0.infoExtra = "";
		this$0.infoDescription = val$position.description;
		
		// Every info field is set before updateTrackInfo runs.
		this$0.updateTrackInfo();
		
		// remember the info shown
		this$0.infoShown = true;
		
		// show the info dialog
		this$0.prepareInfoDialog();
		this$0.showDialog(2);
	}
	
	final Audioplayer_1584291072_4710f7f75c this$0;
	final AudioItem val$position;
}
