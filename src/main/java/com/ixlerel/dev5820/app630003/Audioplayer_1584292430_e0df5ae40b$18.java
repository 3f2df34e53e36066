package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292430_e0df5ae40b$18 implements Runnable {

	final Audioplayer_1584292430_e0df5ae40b this$0;
	final AudioItem val$item;

	Audioplayer_1584292430_e0df5ae40b$18(Audioplayer_1584292430_e0df5ae40b this$0,
			final AudioItem argItem) {
		this.this$0 = this$0;
		this.val$item = argItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1584292430_e0df5ae40b.access$5300(this$0);
		Audioplayer_1584292430_e0df5ae40b.access$5500(this$0);

		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoGenre = "";
		this$0.trackInfoComment = "";
		this$0.trackInfoLocation = val$item.location;

		Audioplayer_1584292430_e0df5ae40b.access$5100(this$0);

		this$0.showingTrackInfo = true;

		this$0.showDialog(2);
	}
}
