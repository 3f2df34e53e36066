package com.ixlerel.dev5820.app630003;

/**
 * The tags of an audio file as the track-info dialog shows them. A field is null when the file
 * has no such tag.
 */
final class TrackInfo {
    final String title;
    final String artist;
    final String album;
    final String year;

    TrackInfo(String title, String artist, String album, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
