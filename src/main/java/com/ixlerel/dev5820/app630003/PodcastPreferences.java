package com.ixlerel.dev5820.app630003;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App-wide playback settings kept in the default shared preferences.
 */
public class PodcastPreferences {
    public static final String PLAYER_TYPE = "PLAYER_TYPE";

    /**
     * The stored player type; STREAM when none is stored.
     */
    public static PlayerType getPlayerType(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return PlayerType.valueOf(preferences.getString(PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
