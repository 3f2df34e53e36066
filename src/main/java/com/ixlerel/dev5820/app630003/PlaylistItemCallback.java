/*
 * Passes stream metadata task results for one AudioItem back to the activity, together with that
 * item. Only ERROR_NOT_SERVER and ERROR_BAD_PAGE errors record their message in the activity; any
 * other code is ignored.
 */
package com.ixlerel.dev5820.app630003;

final class PlaylistItemCallback implements StreamMetadataTask.PlaylistListener
{
    final Audioplayer_1584294667_8eb16a0ce4 outer;
    final AudioItem audioItem;

    PlaylistItemCallback(final Audioplayer_1584294667_8eb16a0ce4 activity, final AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onPlaybackResult(final StreamMetadata streamMetadata) {
        this.outer.onPlaybackResult(this.audioItem, streamMetadata);
    }

    @Override
    public final void onPlaybackError(final String errorMessage, final int errorCode) {
        // The message is stored for the activity to use later; nothing is shown to the user from
        // here.
        if (errorCode == StreamMetadataTask.ERROR_NOT_SERVER || errorCode == StreamMetadataTask.ERROR_BAD_PAGE) {
            this.outer.streamErrorMessage = errorMessage;
        }
    }
}
