package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each of the 42 playlist managers through EXPAND (with saving), LOAD and a LOAD of a missing
 * file, by its own intents and broadcasts, and checks that the manifest declares it. The track
 * arrays are a framework string array: its words are no track type, so every entry is an asset.
 */
@RunWith(RobolectricTestRunner.class)
public class AllPlaylistManagersTest {
    private static final String EXTRA = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.";

    @Test
    public void everyManagerExpandsSavesAndLoads() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final String[] names = new File("src/main/java/com/ixlerel/dev5820/app630003").list((d, n) -> n.endsWith("_PlaylistManager.java"));
        assertEquals(42, names.length);
        final List<String> failures = new ArrayList<>();
        for (final String file : names) {
            final String name = file.substring(0, file.length() - 5);
            @SuppressWarnings("unchecked")
            final Class<? extends IntentService> pm = (Class<? extends IntentService>) Class.forName(getClass().getPackage().getName() + "." + name);
            final Method prefixMethod = pm.getDeclaredMethod("getActionPrefix");
            prefixMethod.setAccessible(true);
            final String prefix = (String) prefixMethod.invoke(null);
            final List<String> got = new ArrayList<>();
            final IntentFilter filter = new IntentFilter();
            for (final String event : new String[]{"PLAYLIST_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "PLAYLIST_NOT_LOADED", "ERROR"}) {
                filter.addAction(prefix + "broadcast." + event);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context c, final Intent intent) {
                    got.add(intent.getAction().substring(prefix.length()) + ":" + intent.getStringExtra(EXTRA + "STATUS"));
                }
            };
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
            expander.id = name + "/playlist_0";
            final Method set = pm.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
            set.setAccessible(true);
            set.invoke(null, expander.build());
            final String json = name.replace("_PlaylistManager", "_playlist.json");
            final Intent expand = new Intent(prefix + "action.EXPAND", null, context, pm);
            expand.putExtra(EXTRA + "FILES_RES_ID", android.R.array.emailAddressTypes);
            expand.putExtra(EXTRA + "TITLES_RES_ID", android.R.array.emailAddressTypes);
            expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", android.R.array.emailAddressTypes);
            expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", android.R.array.emailAddressTypes);
            expand.putExtra(EXTRA + "FILENAME", json);
            expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
            Robolectric.buildIntentService(pm, expand).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            final Method create = pm.getDeclaredMethod("createLoadIntent", Context.class, String.class);
            create.setAccessible(true);
            Robolectric.buildIntentService(pm, (Intent) create.invoke(null, context, json)).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildIntentService(pm, (Intent) create.invoke(null, context, "x" + json)).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            final Method get = pm.getDeclaredMethod("getCurrentPlaylist");
            get.setAccessible(true);
            final Playlist loaded = (Playlist) get.invoke(null);
            final boolean declared = context.getPackageManager().resolveService(new Intent(context, pm), 0) != null;
            final String result = got + " size=" + (loaded == null ? -1 : loaded.size()) + " declared=" + declared;
            if (!result.equals("[broadcast.PLAYLIST_EXPANDED:null, broadcast.PLAYLIST_SAVED:null, broadcast.PLAYLIST_LOADED:null, broadcast.PLAYLIST_NOT_LOADED:NOT_FOUND] size=4 declared=true")) {
                failures.add(name + " " + result);
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
