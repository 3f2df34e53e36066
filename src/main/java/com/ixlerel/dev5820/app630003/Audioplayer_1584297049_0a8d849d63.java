package com.ixlerel.dev5820.app630003;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and also the adapter's row-click
 * and context-menu listener, so refreshPlaylistAdapter passes this in all three roles when it
 * creates the PlaylistAdapter.
 */
public class Audioplayer_1584297049_0a8d849d63 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so a single helper is shared by every instance of this activity; within this class
     * it is consulted in isParentReachable.
     */
    private static AndromoActivity.ActivityHelper themeHelper = new AndromoActivity.ActivityHelper();

    /**
     * The showingTrackInfo flag and the trackInfo strings below hold the content of the track info
     * dialog (id 2); showTrackInfoDialog or SongMetaListener fills them, onPrepareDialog copies
     * them into the views, and onSaveInstanceState and onCreate carry them across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * URI of the last live stream whose status lookup reported an error; StreamMetaListener writes
     * it and isNewBadHtml compares against it, and it is saved under the key LastBad7Html, which
     * onCreate must read with the same spelling.
     */
    volatile String lastBadHtml;
    /**
     * The item whose info is being fetched and the task fetching it; they are set from the context
     * menu and onPrepareDialog and cleared by the listeners, the progress dialog's cancel handler
     * and onDestroy, and pendingTrack is parcelled into the saved state so the lookup can resume.
     */
    AudioItem pendingTrack;
    TrackInfoTask pendingTask;
    /**
     * -1 means the app name resource has not been resolved yet; onCreate resolves it once and the
     * share paths use it as the fallback text.
     */
    int appNameResId = -1;
    /**
     * Set when the service connection delivers the binder; most methods check it for null because
     * it stays null until the first connection and is cleared in onDestroy.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheService audioCacheService;
    private boolean audioCacheBound;
    /**
     * serviceBound becomes true on connection, while serviceBindRequested marks that bindService
     * was called; onStop unbinds when either is set, so a bind that has not connected yet is also
     * released.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * These flags decide which context-menu rows are added and whether their handlers act, and
     * shareMenuEnabled decides whether the share options item is kept or removed.
     */
    private boolean notificationEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean alarmEnabled = true;
    /**
     * autoPlayIndex comes from the launch intent's AutoPlayTrack extra, with -1 meaning none;
     * whichever of onServiceConnected or refreshPlaylistAdapter first has both a playlist and a
     * service consumes it and resets both fields so playback is triggered once.
     */
    private boolean autoPlayFirst;
    private int autoPlayIndex = -1;
    /**
     * True when the playlist comes from the playlist manager instead of being built in place; it
     * decides loading in onCreate, reloading in onRestart and saving in onStop, and survives
     * recreation through the saved state.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and row index waiting on a permission
     * step; -1 in both means nothing is pending, and every exit of the permission flow resets
     * them.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;
    private int currentRotation = -1;
    /**
     * ARGB colour ints that applyThemeColors replaces; primaryColor marks active controls and
     * text, tintColor marks the inactive shuffle and repeat states.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int tintColor = 0xDFFFFFFF;
    /**
     * Set when a refresh spinner is wanted before the options menu exists, so onCreateOptionsMenu
     * can start it once the refresh item is available; also saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it for expandable playlists, and
     * onCreateOptionsMenu removes the item when it is false.
     */
    private boolean needRefreshAction;
    /**
     * The inflated body of the track info dialog, created in onCreateDialog and searched by
     * onPrepareDialog and onSaveInstanceState; trackInfoScrollY is its scroll offset kept across
     * recreation.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * Mirrors the last text given to setTrackTitleText, even when the view is missing, and is
     * compared against the no_track string to decide whether the title may be replaced.
     */
    private String statusText;
    private MetadataTask cacheHelper;
    /**
     * Cancelled and dropped in onStop so no cache sweep keeps running while the activity is
     * stopped.
     */
    private CacheSyncTask cacheSyncTask;
    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;
    private boolean titleBlinkVisible = false;
    /**
     * The framework constructs activities on the main thread, so this handler posts onto the UI
     * thread; showTrackInfoDialog and the metadata error paths use it to touch dialogs and toasts.
     */
    private final Handler uiHandler = new Handler();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused so a new message replaces the text of the toast already on screen instead of queueing
     * another one.
     */
    private Toast toast = null;
    /**
     * Despite its name the blinker toggles currentTimeView, so the elapsed time flashes while
     * playback is paused; the first tick hides the view because titleBlinkVisible starts false,
     * and resetTitleBlink stops it and makes the view visible again.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(
            new Runnable() {
                @Override
                public void run() {
                    // Does nothing until setCurrentTimeText has looked the view up.
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                        titleBlinkVisible = !titleBlinkVisible;
                    }
                }
            }
    );
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private MenuItem refreshItem;
    private Playlist playlist;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Runs when bindService from onStart or playTrack connects; it reconciles this activity's
     * playlist with the service's queue and then carries out any pending autoplay request.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder; any other binder type makes this cast throw
            // ClassCastException.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Refreshes the seek bar before the playlists are reconciled, so the controls reflect
            // the service's current state as soon as it is reachable.
            updateSeekBar();
            // Restarts the blinking time when the service is paused on this same playlist,
            // matching what AudioServiceReceiver does for a Paused broadcast.
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) {
                        titleBlinker.start();
                    }
                }
            }
            // When the service already holds a non-empty queue for the same playlist, the activity
            // adopts the service's object so both share the current index and order; an empty or
            // absent service queue receives this playlist instead, and a non-empty queue of
            // another playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSameAs(currentPlaylist)) {
                        playlist = currentPlaylist;
                        // Resets the service's retry counter and autoplay flag, as most hand-overs
                        // of a playlist in this class do.
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // autoPlayIndex wins over autoPlayFirst; for example AutoPlayTrack 3 plays row 3,
                // then both fields are cleared so a later reconnect does not start it again.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // Re-tints the indicators after connecting, since getShuffleMode and getRepeatMode may
            // now fall back to the service when nothing is saved.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the bound flag is cleared; audioService keeps its last reference until onDestroy
        // sets it to null.
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };
    /**
     * On connection the cache service is given audio_cache.dat as its current file and then asked
     * to merge this activity's own cache file, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            audioCacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeFile("Audioplayer_1584297049_0a8d849d63_cache.dat");
        }

        // Clears cacheHelper together with the bound flag when the cache service goes away.
        public void onServiceDisconnected(ComponentName arg0) {
            cacheHelper = null;
            audioCacheBound = false;
        }
    };
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Polls the service once per second while it is playing; it does not reschedule itself once
     * playback stops, and updateSeekBar starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // The service reports -1 when it has no position, and the label then falls
                    // back to 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };
    private int toolbarColor;

    /**
     * Builds the string audio_event; the analytics paths call it without using the result.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_" + "event";
    }

    /**
     * Builds a share line from a track: with title "Song", album "LP" and year "1999" but no
     * artist the text is "Song (LP, 1999)", followed by a space and the URI when hasShareableUri
     * is true.
     */
    private String describeTrack(AudioItem track) {
        String s = "";
        if (track != null) {
            String title = track.title;
            // The details in parentheses are added only when the title is non-empty; album comes
            // first, then artist and year, joined by ", ".
            if (title != null && title.length() > 0) {
                s = title;
                String album = track.album;
                String artist = track.artist;
                String year = track.year;
                boolean hasAlbum = false;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                boolean hasArtist = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                boolean hasYear = false;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                // If album, artist and year are all empty, no parentheses are added and the title
                // stands alone.
                if (hasAlbum || hasArtist || hasYear) {
                    s += " (";
                    if (hasAlbum) {
                        s += album;
                        if (hasArtist) {
                            s += ", " + artist;
                        }
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasArtist) {
                        s += artist;
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }
                if (track.hasShareableUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += track.uri;
                }
            } else {
                // Without a title only the URI is used, with no details and no shareable check. A
                // null track, or one without a URI, gives an empty string.
                String uri = track.uri;
                if (uri != null && uri.length() > 0) {
                    s = track.uri;
                }
            }
        }
        // Any non-empty text is wrapped in the listening_to string; an empty result returns "" so
        // callers can substitute the app name.
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

    /**
     * Stores the request before checking anything because the rationale dialog and the permission
     * result arrive later and read the pending fields back; with WRITE_EXTERNAL_STORAGE already
     * granted it applies the sound at once and clears the pending state.
     */
    private void applyRingtoneWithPermission(int requestCode, final int itemIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Shows an explanation asynchronously
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button requests the permission using the stored
                                // request code, so onRequestPermissionsResult receives 1, 2 or 3
                                // and can choose the sound type; any other button abandons the
                                // request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1584297049_0a8d849d63.this,
                                                new
                                                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // the user doesn't want to see the explanation
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // the user doesn't want to see the explanation
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                // There is no explanation to show; request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Permission has already been granted; request codes 1, 2 and 3 stand for ringtone, notification and alarm
            switch (requestCode) {
                // The codes match those chosen in onContextItemSelected and reused by
                // onRequestPermissionsResult, so all three must stay in step.
                case 1:
                    setSystemSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSystemSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSystemSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The request is consumed here, so a later return from the settings screen finds
            // nothing pending.
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist if it is no older than
     * maxAge milliseconds; onCreate passes 0 or 86400000 (one day), and the outcome arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1584297049_0a8d849d63_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
                "Audioplayer_1584297049_0a8d849d63_playlist.json");
        // The load intent does not carry the resource arrays; when loading fails the receiver
        // falls back to expandPlaylist, which supplies them.
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    // AsyncTask callback:
    private void showTrackInfoDialog(final AudioItem trackItem, final StreamMetadata trackMeta) {
        // Pending state is cleared before posting so a cancel on the progress dialog no longer has
        // a task to cancel once results have arrived; the dialog work itself runs on the UI thread
        // through uiHandler.
        pendingTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3); // dismiss the modal getting-info dialog
                    String shoutcast = "";
                    // The result is compared by identity with the object StreamMetadata.empty()
                    // returns, which onPrepareDialog passes for a stream that failed before; in
                    // that case and for null only the track title is shown.
                    if (trackMeta != null && trackMeta != StreamMetadata.empty()) {
                        String separator = System.getProperty("line.separator");
                        // A stream title is added under the item title after a blank line, for
                        // example "Radio" and "Song" give "Radio", two line separators, then
                        // "Song".
                        if (trackMeta.getTitle().length() > 0) {
                            trackInfoTitle = trackItem.title + separator + separator + trackMeta.getTitle();
                        } else {
                            trackInfoTitle = trackItem.title;
                        }
                        // The stream block has five lines: online or offline (non-zero
                        // status means online), current and unique listeners, peak, maximum
                        // and bitrate.
                        shoutcast = getString(trackMeta.status != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) +
                                separator +
                                getString(R.string.metadata_current_listeners, trackMeta.currentListeners, trackMeta.uniqueListeners) +
                                separator +
                                getString(R.string.metadata_peak_listeners, trackMeta.peakListeners) +
                                separator +
                                getString(R.string.metadata_max_listeners, trackMeta.maxListeners) +
                                separator +
                                getString(R.string.metadata_bitrate, trackMeta.bitrate);
                    } else {
                        trackInfoTitle = trackItem.title;
                    }
                    // Artist, album and year are blanked because stream results carry no tags,
                    // which keeps values from an earlier file's dialog out of this one.
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = trackItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog(2) reaches onPrepareDialog, which copies these fields into the
                    // dialog views, so they must be assigned before this call.
                    showDialog(2);
                    isNewBadHtml(trackItem.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE tints the icon with primaryColor without replacing its drawable; SEQUENTIAL and any
     * other mode restore the plain shuffle drawable in tintColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the local playlist, to the service's queue, to the indicator and
     * to preferences in that order, then shows an optional toast; null or empty toastMsg shows
     * nothing.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String toastMsg) {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
            // Switching to SHUFFLE reshuffles straight away, so the new order takes effect on the
            // next advance.
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                // reshuffle playlist immediately
                playlist.shuffle();
            }
        }
        // The service's queue may be the same object as the local playlist after
        // onServiceConnected adopted it.
        Playlist serviceQueue = null;
        if (audioService != null) {
            serviceQueue = audioService.getPlaylist();
        }
        if (serviceQueue != null) {
            serviceQueue.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service queue is shuffled again only when its order differs from the local
                // one, so a shared object shuffled a moment ago is not shuffled twice; with no
                // local playlist it is always shuffled.
                if ((playlist != null ? !serviceQueue.hasSameOrder(playlist) : true)) {
                    // reshuffle playlist immediately
                    serviceQueue.shuffle();
                }
            }
        }
        updateShuffleIcon(newMode);
        // save to preferences
        SharedPreferences appPrefs = getAppPreferences();
        // Stored under PLAYLIST_MODE with the enum name, which loadSavedShuffleMode later turns
        // back with valueOf; commit writes synchronously.
        if (appPrefs != null) {
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", newMode.name());
                prefsEditor.commit();
            }
        }
        // show toast message
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * OFF and any unknown mode use the plain repeat drawable in tintColor, ONE_TRACK switches to
     * the repeat-one drawable, and ALL_TRACKS keeps the plain drawable but in primaryColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                // ONE_TRACK is the only mode that swaps to the repeat-one drawable.
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes a repeat mode to the service through its setter, then to the local playlist, the
     * indicator and preferences under REPEAT_MODE; toastMsg behaves as in setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        updateRepeatIcon(newMode);
        // save to preferences
        SharedPreferences appPrefs = getAppPreferences();
        if (appPrefs != null) {
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", newMode.name());
                prefsEditor.commit();
            }
        }
        // show toast message
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument,
     * while the cancel listener covers back-press or tapping outside.
     */
    private void showPermissionDialog(String msg,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows the pause button only when playing is true and the service's queue is this playlist;
     * otherwise play is shown, so a service busy with another screen's queue leaves this screen
     * offering play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Both buttons are looked up lazily and cached in fields, and either one may be missing
        // from the layout.
        if (playing && isPlayingThisPlaylist()) {
            // show pause button and hide play button
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            // show play button and hide pause button
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for any non-null URI that differs from the last failing stream; with lastBadHtml null
     * every non-null URI counts as new, and a null URI never does.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Shown when the app may not change system settings; the positive button opens the system
     * write-settings screen for this package with request code 50, which onActivityResult handles
     * by retrying the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, final int itemIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;
        // Shows an explanation asynchronously
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The package URI makes the settings screen open directly on this
                                // app's entry.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // the user doesn't want to see the explanation
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // the user doesn't want to see the explanation
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Before API 23 the write-settings permission was granted at install, so older devices always
     * report true here.
     */
    private boolean canWriteSystemSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Null or empty text is ignored; otherwise the shared toast is created once with empty text
     * and then reused.
     */
    private void showToast(String msgText) {
        if (msgText != null && msgText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msgText);
                toast.show();
            }
        }
    }

    /**
     * A toolbarColor of -1 means none was supplied, so the primary colour is derived from the
     * toolbar theme's primary text colour; if that theme attribute is absent, primaryColor keeps
     * its previous value.
     */
    private void applyThemeColors(int toolbarColor) {
        // Apply theme colors for play and pause buttons:
        if (toolbarColor == -1) {
            // attempt to apply toolbar color to controls
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            // ThemeUtils.resolveResourceId returns 0 when the attribute is not set, and the theme
            // is then skipped.
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = toolbarColor;
        }
        // tintColor starts equal to primaryColor and is replaced below by the theme's secondary
        // text colour when a toolbar theme exists.
        tintColor = primaryColor;
        // try to get substitute color for tinted icons based on toolbar color
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        // The secondary text colour is derived with primaryColor as its base, so the inactive
        // indicator tint follows the active colour.
        if (toolbarTheme != 0) {
            tintColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid row, not a live
     * stream, and telephony available for ringtones; each failure shows a toast, and success hands
     * the item and playlist folder to SetRingtoneService, whose results arrive as broadcasts.
     */
    private void setSystemSound(int itemIndex, int soundType) {
        // The service receives the playlist folder along with the item, and nothing is started
        // without mounted external storage.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(itemIndex)) {
                    audioItem = playlist.getItem(itemIndex);
                }
                if (audioItem != null) {
                    // start service to copy item to public location and register as ringtone
                    if (audioItem.type.isLiveStream()) {
                        // Live streams have no fixed file to copy, so every sound type is refused
                        // for them.
                        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(soundType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        // Ringtones are refused on devices without telephony, while notification
                        // and alarm sounds remain allowed there.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(soundType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up on first use and caches it; a missing view makes the call a no-op.
     */
    private void setTotalTimeText(String totalTimeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeText);
        }
    }

    /**
     * Starts playing row position: the local playlist's cursor is moved first so the service
     * receives it current, the row is read from the adapter, and nothing is sent when the adapter,
     * the row or the service is missing.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // setCurrentIndex runs even if the adapter lookup below fails, so the cursor can move
            // without any playback starting.
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
                startService(intent);
                // invalidate title text view
                trackTitleView = null;
                // Clearing trackTitleView just before this makes updateSeekBar's null check pass,
                // so the title is rewritten from the service's now-playing text; when the service
                // is not bound, the play intent itself is used to bind and onServiceConnected
                // refreshes the seek bar later.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resID;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resID = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resID = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resID = R.string.alarm_sound;
                break;
            // Reached for any type other than the three RingtoneManager constants handled above.
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(resID);
    }

    /**
     * Records the text in statusText before touching the view, so the saved state and later
     * comparisons see it even when the view is absent.
     */
    private void setTrackTitleText(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service: an expander
     * without tracks but with the same id as in onCreate is stored as the manager's current
     * playlist, the intent passes the array resource ids and asks for saving afterwards, and the
     * result arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1584297049_0a8d849d63_PlaylistManager.class);
        // The id matches the resource-built playlist in onCreate.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        // The id must match the one built in onCreate, since isSameAs comparisons elsewhere rely
        // on it.
        pe.id = "Audioplayer_1584297049_0a8d849d63" + "/playlist_32";
        pe.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.ownerClassName = getClass().getName();
        // The manager reads this static current playlist when it handles the EXPAND action, so it
        // is set before the service is started.
        Audioplayer_1584297049_0a8d849d63_PlaylistManager.setCurrentPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1584297049_0a8d849d63_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1584297049_0a8d849d63_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1584297049_0a8d849d63_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1584297049_0a8d849d63_track_types);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
                "Audioplayer_1584297049_0a8d849d63_playlist.json");
        // Saving after expansion lets the next onCreate load the JSON file instead of expanding
        // again.
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner stops when the receiver handles PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // status, or when onStop runs.
        startRefreshProgress();
    }

    /**
     * Creates the adapter the first time and reuses it afterwards, restores the saved scroll
     * position, then honours a pending autoplay request; it returns at once when the list view is
     * missing.
     */
    private void refreshPlaylistAdapter() {
        if (trackList == null) {
            return;
        }
        // The adapter receives this activity as item-click and context-menu listener and uses the
        // per-activity row layout.
        RecyclerView.Adapter tempAdapter = trackList.getAdapter();
        if (tempAdapter == null) {
            tempAdapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1584297049_0a8d849d63);
            trackList.setAdapter(tempAdapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) tempAdapter;
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls to the row saved by saveListPosition, defaulting to row 0.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Autoplay starts only when the service is stopped, or paused on a different queue, so
            // a paused session of this playlist is not restarted; the request is cleared in either
            // case.
            if (autoPlayIndex >= 0) {
                boolean playingSameQueue = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playingSameQueue)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                boolean playingSameQueue = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playingSameQueue)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * The preferences file name is a fixed string, so every activity that opens the same name
     * shares these shuffle and repeat modes.
     */
    private SharedPreferences getAppPreferences() {
        SharedPreferences result;
        String prefName = "com.ixlerel.dev5820.app630003.AudioActivity";
        result = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return result;
    }

    /**
     * The saved value wins: loadSavedRepeatMode supplies OFF as default whenever preferences
     * exist, so the playlist and service fallbacks apply only when getSharedPreferences yields
     * null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = loadSavedRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = Playlist.RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Resolves the shuffle mode the same way as getRepeatMode, with SEQUENTIAL as the stored
     * default and the final fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = loadSavedShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name, so
     * any value written under REPEAT_MODE must come from name().
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences appPrefs = getAppPreferences();
        if (appPrefs != null) {
            String repeatModeStr = appPrefs.getString(
                    "REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            // A missing key yields "OFF", which converts to RepeatMode.OFF.
            result = Playlist.RepeatMode.valueOf(repeatModeStr);
        }
        return result;
    }

    /**
     * Reads PLAYLIST_MODE with SEQUENTIAL as default; as with repeat mode, an unknown stored name
     * makes valueOf throw.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences appPrefs = getAppPreferences();
        if (appPrefs != null) {
            String shuffleModeStr = appPrefs.getString(
                    "PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(shuffleModeStr);
        }
        return result;
    }

    /**
     * Uses the activity's own preferences (getPreferences), separate from the shared mode file, so
     * the scroll position is kept per activity.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row so the list reopens at the same place; with the layout
     * manager missing nothing is written.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for
            // example an empty list, and that is stored as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) listIndex = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and the service's queue is the same
     * playlist; callers use it to keep another screen's session from driving these controls.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.isSameAs(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * A missing telephony service is treated as having telephony; PHONE_TYPE_NONE, as on devices
     * without a phone radio, reports false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares the external storage state with MEDIA_MOUNTED; read-only mounts and every other
     * state count as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * With the refresh item known, its action view is expanded now; otherwise the request is
     * remembered in refreshInProgress for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshItem != null) {
            refreshInProgress = false;
            MenuItemCompat.expandActionView(refreshItem);
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the remembered request even if the menu item was never created.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshInProgress = false;
    }

    /**
     * Re-reads the seek bar each call because onStop drops the reference; with this playlist
     * playing it syncs range, position, labels and title, otherwise it resets the controls to an
     * idle "no track" state.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // When another playlist owns the service, the bar is disabled so dragging cannot seek
            // someone else's track.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // Without a current track only the progress is zeroed; labels and title keep their
                // earlier text.
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no view is cached, no status is known, or
                    // the placeholder is shown, so an error message set by the receiver survives a
                    // refresh.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    // As in progressUpdater, -1 means no position and shows 0:00; for example
                    // position 83000 is formatted by TimeFormatter into the elapsed label.
                    int position = audioService.getCurrentPosition();
                    String positionStr;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionStr = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        positionStr = "0:00";
                    }
                    setCurrentTimeText(positionStr);
                    // A duration of -1, as for a live stream or unprepared track, shows 0:00 as
                    // the total.
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        positionStr = TimeFormatter.format(duration);
                    else
                        positionStr = "0:00";
                    setTotalTimeText(positionStr);
                    // Restarts the one-second progress loop; a paused service leaves it stopped.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on every call; user drags seek only while this playlist
                // is playing, but the elapsed label follows the thumb in both cases.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Idle state: disabled bar, zeroed labels, the play button shown, the no_track
                // title, and no blinking.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                String status = getString(R.string.no_track);
                setTrackTitleText(status);
                // Stop blinking
                resetTitleBlink();
                // Force re-draw
                RecyclerView.Adapter adapter = trackList.getAdapter();
                // Row drawing depends on the service state, so the list is redrawn when the
                // controls go idle.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the playlist to the manager's static current slot and asks it to write the JSON file;
     * completion arrives as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1584297049_0a8d849d63_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
                "Audioplayer_1584297049_0a8d849d63_playlist.json");
        // The manager reads the static slot when it handles SAVE, so it is filled before the
        // service starts.
        Audioplayer_1584297049_0a8d849d63_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the given playlist to the audio service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist pl) {
        // Without a service queue the playlist is handed over as it is; with one, its current
        // track is carried over when the queue is the same playlist.
        if (audioService != null && pl != null) {
            // The service queue is read before being replaced, since it holds the track the
            // service is on.
            Playlist serviceQueue = audioService.getPlaylist();
            if (serviceQueue != null) {
                Playlist.prepare();
                // Callers pass the playlist field itself, so isEqualTo and isSameAs compare against
                // the same object. The track-matching block runs only when the service queue does
                // not already match it. If the queue is also not the same playlist, the method
                // returns and the service keeps its unrelated queue untouched.
                if (!serviceQueue.isEqualTo(playlist)) {
                    if (!serviceQueue.isSameAs(pl)) {
                        return;
                    }
                    // try get queue track index
                    int trackIndex = serviceQueue.getCurrentIndex();
                    // The queue's own index is trusted only if it still points at the service's
                    // current item; otherwise the current item is searched in the new playlist,
                    // first by item and then by URI, so a track at queue index 4 that moved to
                    // index 2 after a reload becomes index 2.
                    if (trackIndex == -1 || !AudioItem.areSame(serviceQueue.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = pl.indexOf(currentItem);
                            if (trackIndex == -1) {
                                // try lookup by URI
                                trackIndex = pl.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not valid, including -1 when the track is not found, leaves
                    // the new playlist's cursor where it was.
                    if (pl.isValidIndex(trackIndex)) {
                        pl.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes the service's playback state so later saves record it.
                pl.playerState = audioService.getState();
            }
            // Reached both after the matching above and when the service had no queue, so the
            // service always ends up holding this playlist.
            audioService.setPlaylist(pl);
            audioService.retryCount = 0;
        }
    }

    /**
     * Does nothing before the time view has been looked up; otherwise it stops the blinker and
     * leaves the time visible.
     */
    private void resetTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            // stop blinking if playing or paused
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) from a row being removed, are
        // ignored.
        if (position < 0) {
            return;
        }
        // A row click starts that track immediately and then logs a Play analytics event.
        playTrack(position); // auto-plays clicked track
        // ____________________
        // Analytics event
        // ____________________
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584297049_0a8d849d63");
    }

    /**
     * Each entry's item id is the row position and its group id names the action (6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share), which is how onContextItemSelected recovers
     * both.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Invalid positions give an empty menu, and the info entry appears only for a row that has
        // an item.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // group 6: track info
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // groups 1-4: ringtone, notification sound, alarm sound, share
            if (ringtoneEnabled && hasTelephony()) {
                // The ringtone entry also requires telephony, matching the check in
                // setSystemSound.
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Returns the activity title for analytics; the event calls in this class fetch it without
     * using the result.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584297049_0a8d849d63_activity_title);
    }

    /**
     * The activity type reported to analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Parent activities come from the activity_000_classes array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * This list screen reports itself as not a detail activity.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The base class is told not to handle custom window colours for this screen.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Delegates to the static helper with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    /**
     * This screen uses a toolbar.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Called by the base activity once toolbar colours are known; a toolbarColor of -1 leaves the
     * controls panel background unchanged.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int toolbarFontColor) {
        // Set background color for the music controls panel to match toolbar color:
        if (toolbarColor != -1) {
            // The colour is remembered in a field, and the controls layout reuses it as its
            // background.
            this.toolbarColor = toolbarColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        // The toolbar font colour becomes the control colour, and -1 again makes applyThemeColors
        // fall back to the toolbar theme.
        applyThemeColors(toolbarFontColor);
    }

    /**
     * Supplies the layout for the base class to inflate.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50: returning from the write settings screen
        if (requestCode == 50) {
            // Code 50 is the return from the write-settings screen; when the permission was
            // granted and a request is pending, it is replayed so the storage permission check
            // runs next, otherwise the pending request is dropped.
            if (canWriteSystemSettings()) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    applyRingtoneWithPermission(pendingRequestCode, pendingItemIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        // Other request codes are passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain back handling from the base class.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id; play, pause and stop go to the service as start
     * intents, while previous and next either drive the service or just move the local cursor.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and starts its current index, 0 when there
            // is no playlist; without a bound service the tap does nothing.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", trackIndex);
                    // Player type 0 is the same value onStart and the cache-and-play path send.
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    // ____________________
                    // Analytics event
                    // ____________________
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584297049_0a8d849d63");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When another screen owns the service, previous and next move this playlist's
                // cursor and redraw the rows without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter tempAdapter = trackList.getAdapter();
                        if (tempAdapter != null) {
                            tempAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // The MANUAL advance reason is passed for button presses.
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter tempAdapter = trackList.getAdapter();
                        if (tempAdapter != null) {
                            tempAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, and any mode other than
                // SEQUENTIAL switches back to it.
                Playlist.ShuffleMode currentMode = getShuffleMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                // announced by a toast.
                Playlist.RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateItemContextMenu, and -1 goes to the
        // base class.
        int position = item.getItemId();
        if (position != -1) {
            // The group id selects the action; groups 11 to 19 are handled here as well, though
            // onCreateItemContextMenu does not add them, and unknown groups fall back to the base
            // class.
            int id = item.getGroupId();
            if (id == 1) {
                // set as ringtone
                if (ringtoneEnabled) {
                    // With write-settings access the storage permission flow starts directly;
                    // without it the settings screen is offered first and onActivityResult resumes
                    // the flow.
                    if (canWriteSystemSettings()) {
                        applyRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
            } else if (id == 2) {
                // set as notification sound
                if (notificationEnabled) {
                    if (canWriteSystemSettings()) {
                        applyRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
            } else if (id == 3) {
                // set as alarm sound
                if (alarmEnabled) {
                    if (canWriteSystemSettings()) {
                        applyRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
            } else if (id == 6) {
                // track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The info request is stored before showDialog(3), because onPrepareDialog
                        // reads pendingTrack to choose and start the metadata task.
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
            } else if (id == 4) {
                // share
                if (shareEnabled) {
                    String msg = "";
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // describeTrack gives an empty string for a track with neither title
                            // nor URI, and the app name is shared in that case.
                            msg = describeTrack(audioItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            } else if (id == 14 || id == 15) {
                // play
                playTrack(position);
                // ____________________
                // Analytics event
                // ____________________
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584297049_0a8d849d63");
            } else if (id == 11) {
                // try to cache and play item:
                if (playlist != null) {
                    // Cache-and-play applies only to remote items that are not live streams; other
                    // items are ignored without a message.
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code from
                            // RequestCodes.next(), since PendingIntents with equal intents and
                            // equal request codes are treated as the same one and would replace
                            // each other.
                            int requestCode = RequestCodes.next();
                            Playlist p = playlist;
                            String audioTitle = audioItem.title;
                            // The play intent names AudioService directly because it may fire
                            // after this activity is gone, and it carries the playlist id and
                            // manager prefix so the service can find the playlist again.
                            Intent playIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                            if (p != null) {
                                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", p.id);
                            }
                            String prefix = Audioplayer_1584297049_0a8d849d63_PlaylistManager.getActionPrefix();
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", prefix);
                            if (audioTitle != null && !audioTitle.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", audioTitle);
                            }
                            // intent to load the saved playlist
                            Intent loadIntent = Audioplayer_1584297049_0a8d849d63_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1584297049_0a8d849d63_playlist.json");
                            // pending intent to start service to load playlist
                            PendingIntent playlistIntent =
                                    PendingIntent.getService(this,
                                            RequestCodes.next(),
                                            loadIntent,
                                            0);
                            // The load intent is nested inside the play intent, so whoever fires
                            // the play intent can first reload the saved playlist.
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", playlistIntent);
                            // pending intent to start service to play track
                            PendingIntent startIntent =
                                    PendingIntent.getService(this,
                                            requestCode,
                                            playIntent,
                                            0);
                            if (startIntent != null) {
                                // A bound cache service downloads directly with the play intent
                                // attached; otherwise a DOWNLOAD intent with AUTOPLAY true starts
                                // the cache service to do the same.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, startIntent);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", startIntent);
                                    startService(intent);
                                }
                                // ____________________
                                // Analytics event
                                // ____________________
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1584297049_0a8d849d63");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else if (id == 12) {
                // try to cache item:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Plain caching follows the same remote, not-live rule but passes AUTOPLAY
                        // false and no play intent.
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
            } else if (id == 13) {
                // try to pause a download:
                if (playlist != null && audioCacheService != null) {
                    // Cancelling a download requires the bound cache service; without it the
                    // request is ignored.
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
            } else if (id == 19) {
                // try to delete cached item:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Deleting falls back to a DELETE intent when the cache service is not
                        // bound.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
            } else if (id == 16) {
                // pause the selected track if it is the current one
                if (audioService != null) {
                    // Pause and stop act only when the row is the current track of the service's
                    // queue, so long-pressing another row never interrupts playback.
                    boolean isCurrentTrack = false;
                    if (playlist != null) {
                        boolean playingSameQueue = playlist.isSameAs(audioService.getPlaylist());
                        isCurrentTrack = playingSameQueue &&
                                playlist.isCurrentIndex(position);
                    }
                    if (isCurrentTrack) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            } else if (id == 17) {
                // stop the selected track if it is the current one
                if (audioService != null) {
                    boolean isCurrentTrack = false;
                    if (playlist != null) {
                        boolean playingSameQueue = playlist.isSameAs(audioService.getPlaylist());
                        isCurrentTrack = playingSameQueue &&
                                playlist.isCurrentIndex(position);
                    }
                    if (isCurrentTrack) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            } else if (id == 18) {
                // reset playback progress of the selected track
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = false;
                    // Resetting progress rewinds the service only for the current track of the
                    // service's queue; for any other row only the cache's stored progress is
                    // zeroed, and without a cache service nothing happens.
                    boolean playingSameQueue = playlist.isSameAs(audioService.getPlaylist());
                    if (playingSameQueue) {
                        isCurrentTrack = playlist.isCurrentIndex(position);
                    }
                    boolean doRefresh = false;
                    if (isCurrentTrack) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(position), 0);
                        }
                        doRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress2(playlist.getUri(position), 0);
                        doRefresh = true;
                    }
                    if (doRefresh) {
                        // Force re-draw
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Unknown groups go to the base class, while every handled group returns true even
                // when nothing was done.
                return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class sets the content view, so the views looked up below exist only after this
        // call.
        super.onCreate(savedInstanceState);
        // The manager is needed in onStart, which follows onCreate, to register the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1584297049_0a8d849d63_activity_title);
        // The controls panel is a ViewStub inflated with the music_controls layout;
        // setInflatedId(-1), View.NO_ID, lets the inflated root keep the id from that layout, and
        // a null result hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View result = stub.inflate();
            if (result == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Button references are cached here and reused by updatePlayPauseButtons.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setOnClickListener(this);
        }
        ImageButton repeatIcon = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setOnClickListener(this);
        }
        // The recycler view is dereferenced directly, so the layout must provide it.
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);
        // Resolved once per instance, since the field starts at -1.
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }
        boolean restoreStates = false;
        // Restoring track info forces a fresh playlist load below and lets onPrepareDialog reopen
        // the dialogs; a saved pendingTrack counts as restoring too.
        if (savedInstanceState != null) {
            restoreStates = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoreStates;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved pendingTrack means the progress dialog was open, and the restored dialog
            // restarts the lookup through onPrepareDialog.
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                restoreStates = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved status text is shown immediately, before the service reports anything.
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The AutoPlayTrack extra is read only on a fresh start, so recreating the activity after
        // rotation does not restart the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        // When the manager is already loading or expanding, no new request is sent; onCreate just
        // recomputes expandability on a fresh start and shows the spinner if expansion is running.
        if (!Audioplayer_1584297049_0a8d849d63_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1584297049_0a8d849d63_track_types,
                    R.array.Audioplayer_1584297049_0a8d849d63_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // While track info is being shown or restored the load uses a max age of 0,
                // otherwise one day (86400000 ms).
                loadPlaylist(showingTrackInfo || restoreStates ? 0L : 86400000L);
            } else {
                // A non-expandable playlist is built here from the resource arrays and shown
                // straight away, with the same id expandPlaylist uses and the saved shuffle and
                // repeat modes.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.id = "Audioplayer_1584297049_0a8d849d63" + "/playlist_32";
                pe = pe.addTracks(this,
                        R.array.Audioplayer_1584297049_0a8d849d63_track_files,
                        R.array.Audioplayer_1584297049_0a8d849d63_track_titles,
                        R.array.Audioplayer_1584297049_0a8d849d63_track_descriptions,
                        R.array.Audioplayer_1584297049_0a8d849d63_track_types);
                pe.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                pe.ownerClassName = getClass().getName();
                playlist = pe.build();
                refreshPlaylistAdapter();
            }
        } else {
            // After recreation playlistExpandable already came from the saved state, so it is
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1584297049_0a8d849d63_track_types,
                        R.array.Audioplayer_1584297049_0a8d849d63_track_files);
            }
            if (Audioplayer_1584297049_0a8d849d63_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // initial screen orientation
        Display currentDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The initial rotation is stored in currentRotation.
        if (currentDisplay != null) {
            currentRotation = currentDisplay.getRotation();
        }
        // Colours are applied once from the toolbar theme; onToolbarSwatchReady may apply them
        // again with real toolbar colours.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // This method is only called once for each dialog until dismissDialog(int) is called.
        Dialog dialog;
        // Dialog 2 is the track info view and dialog 3 the indeterminate progress shown while
        // metadata is fetched; other ids go to the base class.
        switch (dialogId) {
            case 2: {
                // track info dialog
                LayoutInflater inflater;
                inflater = LayoutInflater.from(this);
                // The view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Both OK and cancel clear showingTrackInfo so the dialog is not
                            // reopened after recreation.
                            public void onClick(DialogInterface dialog, int id) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case 3: {
                // progress dialog shown while getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                // Cancelling cancels the running metadata task and removes the dialog, so a later
                // request builds a fresh one that runs onPrepareDialog again.
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no task running, the cancel leaves pendingTrack and the dialog as
                        // they are.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // add/remove share menu item
        if (shareMenuEnabled) {
            // When sharing is enabled the share item is forced into the action bar with the share
            // icon.
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept for expandable playlists, and a spinner requested before the
        // menu existed is started now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startRefreshProgress();
            }
        } else {
            // Clearing refreshItem makes startRefreshProgress fall back to the remembered flag.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class's three-argument overload finishes the menu setup.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * After the base class's delayed ad load, the content ad is loaded into its layout again.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Only the pending lookup is cancelled and the blink stopped here. Unbinding and receiver
     * removal happen in onStop.
     */
    @Override
    public void onDestroy() {
        // Cancelling with true interrupts the metadata task so its listener is less likely to
        // touch dialogs of a destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        // Dropping the reference stops later callbacks in this instance from driving the service.
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Share prefers the service's now-playing text, ignoring the placeholder, plus the
            // current item's URI when shareable; without a current service track it describes the
            // playlist's current item, and with nothing at all it shares the app name.
            case R.id.share: {
                String msg = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = describeTrack(playlist.getCurrentItem());
                }
                // The fallback text is the listening_to string with the app name.
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            // Refresh saves the scroll position first so the expanded list can return to it, then
            // re-expands from resources and logs a Refresh event.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                // ____________________
                // Analytics event
                // ____________________
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584297049_0a8d849d63");
                handled = true;
                break;
            // Repeat items apply only with a playlist present; otherwise handled stays false and
            // the base class sees the item.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Shuffle items apply without a playlist check and still leave handled false, so the
            // base class also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // This item just shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Stop is sent only with a bound service but is reported handled either way.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                // do nothing
        }
        return handled || super.onOptionsItemSelected(item);
    }

    // Android life cycle:
    @Override
    public void onPause() {
        // The scroll position is saved on each pause so restoreListPosition can return to it.
        super.onPause();
        // retainingInstance is cleared here and set again in
        // onRetainCustomNonConfigurationInstance during a configuration change.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            // Dialog 3 starts the metadata lookup: live streams use StreamMetadataTask unless the
            // URI failed last time, assets read tags from an opened file descriptor, and other
            // items use RemoteMetadataTask; every path ends in a listener that opens dialog 2.
            case 3: {
                AudioItem item = pendingTrack;
                if (item != null) {
                    // For a stream that failed before, the status page is not fetched again and
                    // the dialog opens with the empty metadata object.
                    if (item.type.isLiveStream()) {
                        boolean isNewHtml = isNewBadHtml(item.uri);
                        if (isNewHtml) {
                            pendingTrack = item;
                            StreamMetaListener metaListener = new StreamMetaListener(item);
                            StreamMetadataTask streamTask = new StreamMetadataTask(metaListener);
                            pendingTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialog(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingTrack = item;
                        SongMetaListener metaListener = new SongMetaListener(item);
                        // Asset paths are prefixed with the playlist folder when it is non-empty,
                        // for example folder "audio" and URI "a.mp3" give "audio/a.mp3".
                        if (item.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(metaListener);
                            pendingTask = assetTask;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                                // openFd fails with IOException for a missing asset or one stored
                                // compressed, and the catch below then removes the progress dialog
                                // and shows a toast.
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingTrack = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // remove dialog
                                            removeDialog(3);
                                            // show toast message
                                            String msg = getString(R.string.unable_to_get_meta_info);
                                            Toast.makeText(Audioplayer_1584297049_0a8d849d63.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // Files that are neither streams nor assets are read through
                            // RemoteMetadataTask with the item URI.
                            RemoteMetadataTask tagTask = new RemoteMetadataTask(metaListener);
                            pendingTask = tagTask;
                            tagTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item, as when the dialog is restored after its lookup
                    // finished, the progress dialog is removed and an error toast shown.
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // remove dialog
                                removeDialog(3);
                                // show toast message
                                String msg = getString(R.string.unable_to_get_meta_info);
                                Toast.makeText(Audioplayer_1584297049_0a8d849d63.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            }
            case 2: {
                // Nothing is filled when the dialog is not meant to be visible or its view was
                // never inflated.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView titleTextView;
                titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or null title shows the track_has_no_title text.
                    String titleText = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title);
                    titleTextView.setText(titleText);
                }
                // Each section below (artist, album, year, trackInfoShoutcast, description) hides
                // its heading, divider and text when the value is empty and shows all three with
                // the text otherwise.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // restore the saved scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after layout, when the scroll view knows
                        // its content height; scrolling earlier would be clamped to zero.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                break;
            }
        }
    }

    @Override // AndromoActivity
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Marks the checked entry in each submenu from the current modes; any shuffle mode other
        // than SEQUENTIAL checks the "on" entry.
        MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode curMode = getShuffleMode();
                int shuffleId = R.id.shuffle_mode_off;
                if (curMode != Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleId = R.id.shuffle_mode_on;
                }
                MenuItem item = submenu.findItem(shuffleId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        submenuItem = menu.findItem(R.id.repeat_mode);
        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if (submenu != null) {
                // An unknown repeat mode leaves the OFF entry checked.
                Playlist.RepeatMode curMode = getRepeatMode();
                int repeatId = R.id.repeat_mode_off;
                switch (curMode) {
                    case OFF:
                        repeatId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = submenu.findItem(repeatId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are those sent by applyRingtoneWithPermission; the grant check also covers
        // an interrupted request, which arrives with empty result arrays.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the stored row index, since the permission callback does not carry it.
                    setSystemSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending state is cleared after every result, including denials and codes passed to the
        // base class.
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, returning to the activity resets the ad helper and reloads: a
        // playlist last expanded is expanded again, and a saved one is loaded if less than a day
        // old.
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus plStatus = Audioplayer_1584297049_0a8d849d63_PlaylistManager.readStatus(this);
            // Other manager statuses leave the playlist as it is.
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (plStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set during a configuration change and cleared again in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending track is saved so the lookup can restart after recreation, while the task
        // itself is not kept.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog is showing;
        // otherwise the saved state carries no offset and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // The spinner flag is saved so onCreateOptionsMenu can restart the spinner after
        // recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // playerType is read from PodcastPreferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // bind to Service
        if (!serviceBound && !serviceBindRequested) {
            // Binding uses the START action with player type 0, and BIND_AUTO_CREATE creates the
            // service if needed; the requested flag prevents a second bind before onStop unbinds.
            serviceBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // setup audio service receiver
        if (audioServiceReceiver == null) {
            // Receivers are registered with the local broadcast manager and created only when
            // null, and onStop clears them so the next start registers fresh ones.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // setup ringtone service receiver
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // setup playlist manager service receiver
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The seek bar is refreshed with whatever service reference remains from an earlier
        // connection, before the new binding completes.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable) {
            if (!Audioplayer_1584297049_0a8d849d63_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // The cache sweep is cancelled with interruption so it does not keep touching the cache
        // service.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // unbindService is called when the bind was only requested too, matching the single
        // bindService call made while the flags were false.
        if (serviceBound || serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        // Stopping also collapses any refresh spinner and clears the remembered flag.
        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver decides same-queue status before replacing the playlist, so it compares
            // the service's queue with the previous playlist; a service without a queue counts as
            // the same.
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlayingSameQueue =
                        audioService != null
                                &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist));
                // Modes are read before the playlist changes, so the loaded playlist receives the
                // user's saved modes.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager service leaves the loaded playlist in its static slot for this call
                // to pick up.
                Playlist pl = Audioplayer_1584297049_0a8d849d63_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs before the adapter refresh so the current track is
                    // carried over before rows are drawn.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded playlist is saved straight back with the modes just applied.
                    savePlaylist();
                    // A service that was on the same queue, or had none, receives the new object
                    // again and its retry counter is reset.
                    if (isPlayingSameQueue) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updateSeekBar(); // force re-draw of seekbar
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist was usable, the playlist is rebuilt from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion is handled like loading but without saving, because the expand request
                // already asked the manager to save, and it stops the spinner even if no playlist
                // came back.
                boolean isPlayingSameQueue =
                        audioService != null
                                &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl = Audioplayer_1584297049_0a8d849d63_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (isPlayingSameQueue) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshProgress();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf throws if the status extra is not a PlaylistStatus name; of all
                // statuses, ERROR_EXPANDING alone stops the spinner.
                String statusStr = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    PlaylistStatus plStatus = PlaylistStatus.valueOf(statusStr);
                    switch (plStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the service plays another playlist, so a second player
            // screen does not overwrite these controls.
            boolean isPlaying = isPlayingThisPlaylist();
            if (!isPlaying) return;
            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                // A missing STATE extra makes valueOf throw NullPointerException, and an unknown
                // name throws IllegalArgumentException.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateStr);
                switch (playbackState) {
                    // Preparing already shows the pause button and zeroes the position so the
                    // controls react before audio starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        break;
                    // Paused shows play and starts the blinking time, while the position is kept.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    // Stopped looks the seek bar up again if needed, since onStop may have dropped
                    // it, and zeroes the controls.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTitleBlink();
                        // clear the status unless it already shows "no track"
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            // A real status such as a track title is cleared to empty, while the
                            // no_track placeholder is kept.
                            setTrackTitleText("");
                        }
                        break;
                }
                // Force re-draw
                RecyclerView.Adapter adapter = trackList.getAdapter();
                // Rows show playback state, so every state change redraws the list.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                // The position comes from the SEEK_POSITION extra, with 0 when absent.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // set status text
                String progressMsg = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                String previousStatus = statusText;
                // An empty now-playing text shows the no_track placeholder; a non-empty one
                // arriving while the service is stopped after a real status becomes empty, so a
                // stopped player does not show a stale title.
                if (progressMsg == null || progressMsg.length() == 0) {
                    progressMsg = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            previousStatus != null &&
                            !previousStatus.equals(getString(R.string.no_track))) {
                        progressMsg = "";
                    }
                }
                setTrackTitleText(progressMsg);
            } else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                // Errors replace the title text, and updateSeekBar's check keeps that message
                // until the title shows the placeholder.
                String errorMsg = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitleText(errorMsg);
                }
            }
        }
    }

    /**
     * Receives results of tag reading for files and assets and opens the info dialog with the
     * title, the tags and the description.
     */
    final class SongMetaListener implements TrackInfoListener {
        private AudioItem trackItem;

        public SongMetaListener(AudioItem trackItem) {
            super();
            this.trackItem = trackItem;
        }

        @Override
        public void onTrackInfo(final TrackInfo info) {
            // The file's tags fill artist, album and year; without tags they are blanked so
            // that an earlier track's values are not shown.
            pendingTask = null;
            pendingTrack = null;
            // The progress dialog is removed before the info dialog is shown; this callback
            // touches dialogs directly, so it is expected on the UI thread.
            removeDialog(3);
            trackInfoTitle = trackItem.title;
            // Null info blanks the tag sections; non-null info supplies its fields as they are,
            // and empty ones hide their sections.
            trackInfoArtist = info != null ? info.artist : "";
            trackInfoAlbum = info != null ? info.album : "";
            trackInfoYear = info != null ? info.year : "";
            trackInfoShoutcast = "";
            trackInfoDescription = trackItem.description;
            trackInfoScrollY = 0;
            showingTrackInfo = true;
            showDialog(2);
        }
    }

    final class StreamMetaListener implements StreamMetadataTask.AudioItemListener {
        private AudioItem trackItem;

        public StreamMetaListener(AudioItem trackItem) {
            super();
            this.trackItem = trackItem;
        }

        /**
         * Recording the failing URI makes onPrepareDialog skip the status fetch for this stream
         * next time, and no dialog is opened from this callback.
         */
        @Override
        public void onError(final String url, final int code) {
            // remember the stream whose status page could not be read
            lastBadHtml = trackItem.uri;
        }

        @Override
        public void onMetadata(final StreamMetadata metaInfo) {
            // Any non-null result clears the failure mark; the dialog opens in every case, null
            // metadata showing just the title.
            if (metaInfo != null) {
                lastBadHtml = null;
            }
            showTrackInfoDialog(trackItem, metaInfo);
        }
    }

    /**
     * Reconciles cache records with files on disk and with the service's playback state, row by
     * row, then redraws the list when any record changed; it reads the activity's fields from the
     * background thread.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, as doInBackground dereferences it without a check.
         */
        Audioplayer_1584297049_0a8d849d63 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            boolean dataChanged = false;
            // Without a playlist or a bound cache service nothing is checked and the result is
            // false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheAvailable = CacheSettings.isReadable();
                boolean downloadAllowed = CacheSettings.isWritable();
                // With a service the sweep also marks the current row as playing, streaming or
                // paused; without one it only repairs file availability.
                if (activity.audioService != null) {
                    boolean playingSameQueue = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem serviceItem = null;
                    if (playingSameQueue) {
                        serviceItem = activity.audioService.getCurrentItem();
                    } else {
                        // When the service plays another queue, AudioItem.empty() becomes the item
                        // each row is compared with.
                        serviceItem = AudioItem.empty();
                    }
                    int adapterCount = activity.playlist.size();
                    // The loop checks isCancelled on each row so onStop's cancel ends it between
                    // rows.
                    for (int k = 0; k < adapterCount && !isCancelled(); k++) {
                        AudioItem rowItem = activity.playlist.getItem(k);
                        if (rowItem != null) {
                            String uri = rowItem.uri;
                            boolean atServiceIndex = rowItem.isSameAs(serviceItem);
                            boolean cacheTracked = activity.audioCacheService.isTracked(uri);
                            if (cacheTracked) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // An available record whose file is missing, or whose cache is
                                // unreadable, is marked unavailable.
                                if (cacheItem.available) {
                                    boolean fileExists = false;
                                    if (cacheAvailable && activity.audioCacheService != null &&
                                            cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        fileExists = true;
                                    }
                                    // Make unavailable if file doesn't exist
                                    if (!fileExists) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        dataChanged = true;
                                    }
                                } else {
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    // A DOWNLOADED record that is not yet available becomes
                                    // available when its file exists, or falls back to NONE when
                                    // it does not; other states are left alone.
                                    if (cacheState == CacheItem.CacheState.DOWNLOADED) { // don't sync or disturb other cache states
                                        if (cacheAvailable && activity.audioCacheService != null &&
                                                cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0 &&
                                                new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                            // Make downloaded file available
                                            activity.audioCacheService.setAvailable(uri, true);
                                        } else {
                                            // If not available, make non-existent or deleted files set to none status
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        dataChanged = true;
                                    }
                                }
                                // re-check cache item and fix status for inconsistent ones
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items resume downloading when the cache is writable, if
                                // remote and not live.
                                if (downloadAllowed && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (rowItem.isRemote() && !rowItem.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(rowItem.uri);
                                    }
                                } else {
                                    // PLAYING or STREAMING left on a row that is not the service's
                                    // current item is reset to STOPPED.
                                    if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                        if (!playingSameQueue ||
                                                !atServiceIndex) {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                            dataChanged = true;
                                        }
                                    }
                                }
                            }
                            // The current row of this queue is marked STREAMING or PLAYING while
                            // audio plays and PAUSED while paused; a stopped service leaves its
                            // status as it is.
                            if (playingSameQueue && atServiceIndex) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    dataChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service the same availability repair runs, using continue to skip
                    // rows needing no change.
                    int adapterCount = activity.playlist.size();
                    for (int k = 0; k < adapterCount && !isCancelled(); k++) {
                        AudioItem rowItem = activity.playlist.getItem(k);
                        if (rowItem != null) {
                            String uri = rowItem.uri;
                            boolean cacheTracked = activity.audioCacheService.isTracked(uri);
                            if (cacheTracked) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.available) {
                                    boolean fileExists = false;
                                    if (cacheAvailable && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        fileExists = true;
                                    }
                                    // An available record whose file exists needs no change and
                                    // does not set dataChanged.
                                    if (fileExists) {
                                        continue;
                                    }
                                    // Make unavailable if file doesn't exist
                                    activity.audioCacheService.setAvailable(uri, false);
                                } else {
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    // States other than DOWNLOADED are skipped, so they never
                                    // count as changes.
                                    if (cacheState != CacheItem.CacheState.DOWNLOADED) { // don't sync or disturb other cache states
                                        continue;
                                    }
                                    if (cacheAvailable && activity.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        // Make downloaded file available
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        // If not available, make non-existent or deleted files set to none status
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Every tracked row that reaches here was modified, so the redraw
                                // flag is set.
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
            Boolean result = dataChanged;
            return result;
        }

        @Override
        protected final void onPostExecute(Object data) {
            Boolean dataChanged = (Boolean) data;
            // The list is redrawn only when the task was not cancelled, a change was made and the
            // list view still exists.
            if (!isCancelled() && dataChanged && activity.trackList != null) {

                // Force re-draw
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
