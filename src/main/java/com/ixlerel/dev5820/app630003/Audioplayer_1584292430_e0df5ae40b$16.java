package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292430_e0df5ae40b$16 implements
		ArtworkLoadTask.AudioItemListener {

	final Audioplayer_1584292430_e0df5ae40b this$0;
	final AudioItem val$item;

	Audioplayer_1584292430_e0df5ae40b$16(Audioplayer_1584292430_e0df5ae40b this$0,
			final AudioItem argItem) {
		this.this$0 = this$0;
		this.val$item = argItem;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		// Metadata is forwarded with the item captured when this listener was created.
		Audioplayer_1584292430_e0df5ae40b.access$3300(this$0,
				val$item, metadata);
	}

	@Override
	public final void onResult(String description, int hint) {
		// Only hints -3 and -1 store the description; other hints are ignored.
		if (hint == -3
				|| hint == -1) {
			this$0.streamMessage = description;
		}
	}
}
