package com.ixlerel.dev5820.app630003;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Common base of the track-info lookups started by the track-info progress dialog: the stream
 * status task and the two file-tag tasks. The screens keep the running one in a raw field of this
 * type and only ever cancel it.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {

    /**
     * Reads the tags of a file-tag task's source with a retriever made here and released again.
     * Returns null when the source cannot be read, which the tag tasks report as no tags.
     */
    static TrackInfo readTags(Source source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            source.setOn(retriever);
            return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException or RuntimeException for a file that
            // is missing, unreadable or not audio.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // Nothing is left to free.
            }
        }
    }

    /** Sets a tag task's file on the retriever. */
    interface Source {
        void setOn(MediaMetadataRetriever retriever);
    }
}
