/*
 * Holds one flat record of public String fields, each null until assigned, with no constructor
 * logic, methods or checks. Any parsing, defaulting or validation of these values happens in the
 * code that reads and writes them.
 */
package com.ixlerel.dev5820.app630003;

/**
 * Details a PlaylistManager carries over from a list to its expanded form: a Playlist and its
 * PlaylistExpander both hold them, and they are saved with the list.
 */
public class PlaylistDetails {
    /**
     * The fields run in alphabetical order, so a field is found, or added, by its name.
     */
    public String album;
    public String albumArtPrefix;
    public String annotation;
    public String artist;
    public String artwork;
    public String artworkUri;
    public String artworkUrl;
    public String author;
    public String basePath;
    public String baseUrl;
    public String category;
    public String communicator;
    public String copyright;
    public String coverArt;
    public String coverArtPrefix;
    public String coverImage;
    public String creationTime;
    public String creator;
    public String description;
    public String descriptions;
    public String factor;
    public String files;
    public String genre;
    public String idPrefix;
    public String idSuffix;
    public String image;
    public String imageUrl;
    public String info;
    public String language;
    public String link;
    public String location;
    public String nextUrl;
    public String offsets;
    public String options;
    public String packageName;
    public String pageIndex;
    public String readTags;
    public String recursive;
    public String repeat;
    public String resizeCImages;
    /**
     * Like every field here this is text, so any numeric use needs parsing that copes with null or
     * a malformed value.
     */
    public String resumeIndex;
    public String resumePosition;
    public String settings;
    public String showPDescription;
    /**
     * A text value, not a boolean, so a reader decides which strings count as on and what null
     * means.
     */
    public String shuffle;
    public String source;
    public String subtitle;
    public String thumbnailPrefix;
    public String timeout;
    public String titlePositions;
    public String titlePrefix;
    public String titleSuffix;
    public String titles;
    public String trackTypes;
    public String urlPrefix;
    public String useProxyForPClips;
    public String website;
    public String year;
}
