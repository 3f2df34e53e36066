/*
 * Runs one walk for each screen in the list: it opens the screen from the launcher and checks its
 * title and track rows against resources named after the class. The walk then shows track info for
 * the first track, plays it, moves to the next, shares, and checks that shuffle and repeat survive
 * a recreate. The resources are found by name, so each screen needs arrays and a title string
 * whose names start with the screen's simple class name.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

/** Walks each audio-player screen, opened from the launcher, through the same steps. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensWalkTest {

    /**
     * Each run is labelled with the screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Audioplayer_1584292918_74eefeb977.class},
                {Audioplayer_1584293053_ed815a9cd8.class},
                {Audioplayer_1584290842_39a9ef1128.class},
                {Audioplayer_1584291072_4710f7f75c.class},
                {Audioplayer_1584292597_8323e1c03d.class},
                {Audioplayer_1584293543_72eeb77d95.class},
                {Audioplayer_1584295182_7f804e37c6.class},
                {Audioplayer_1584295853_97a78f0965.class},
                {Audioplayer_1584296855_d345c8d8b0.class},
                {Audioplayer_1584297049_0a8d849d63.class},
                {Audioplayer_1584300379_307808f960.class},
                {Audioplayer_1584296352_b7673b1360.class},
                {Audioplayer_1584296547_3454aca83e.class},
                {Audioplayer_1584296693_841caf6074.class},
        });
    }

    /**
     * Set by the runner from one row of screens.
     */
    private final Class<? extends Activity> screen;

    public ScreensWalkTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Test
    public void walk() throws Exception {
        // A fresh host for each run, so services from another screen's run are not reused.
        AppHost host = new AppHost();
        MainActivity launcher = MainActivityTest.launch();
        // As in ScreenD2ddTest, the class's position in SCREENS is its row in the launcher list.
        int entry = Arrays.asList(MainActivity.SCREENS).indexOf(screen);
        MainActivityTest.findList(launcher).performItemClick(null, entry, entry);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup();
        // A single run must be enough for the rows to be loaded, since the count is checked
        // without waiting.
        host.run();
        Activity activity = controller.get();
        String name = screen.getSimpleName();
        // For example, the screen Audioplayer_1584292918_74eefeb977 needs the array
        // Audioplayer_1584292918_74eefeb977_track_files. A missing name gives id 0, and
        // getStringArray then throws.
        String[] files = activity.getResources().getStringArray(resource(activity, "array", name + "_track_files"));
        String[] titles = activity.getResources().getStringArray(resource(activity, "array", name + "_track_titles"));

        // It opens with its title and its tracks.
        assertEquals(activity.getString(resource(activity, "string", name + "_activity_title")),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView tracks = activity.findViewById(R.id.recycler);
        assertEquals(titles.length, tracks.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(tracks, i).findViewById(R.id.title)).getText().toString());
        }

        // Track info for an asset track shows the tags registered for it.
        AssetFileDescriptor asset = activity.getAssets().openFd(files[0]);
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Walk Artist");
        // Group 6 is the track info entry and item id 0 is the first row, selected directly
        // without the context menu.
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        activity.onContextItemSelected(trackInfo);
        assertTrue(host.runUntil(() -> "Walk Artist".equals(shownText(R.id.artist_text))));
        ShadowDialog.getLatestDialog().dismiss();

        // A tap plays the track, and next moves on.
        row(tracks, 0).performClick();
        AudioService service = host.service(AudioService.class);
        assertTrue(host.runUntil(() -> service.isPlaying() && titles[0].equals(service.getCurrentItem().title)));
        activity.findViewById(R.id.next).performClick();
        assertTrue(host.runUntil(() -> service.isPlaying() && titles[1].equals(service.getCurrentItem().title)));

        // Share sends the now-playing text.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is also the failure message, so a failed check shows the text that was
        // sent.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(titles[1]));

        // Shuffle and repeat set from the menu are kept after the screen is recreated.
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        // Repeat is set straight to all tracks here, while ScreenD2ddTest reaches it through an
        // indicator tap.
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        controller.recreate();
        host.run();
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        // The screen unregisters its receivers, which would outlive this test in the shared broadcast manager.
        controller.pause().stop().destroy();
    }

    /**
     * Returns 0 when no resource of that type and name exists.
     */
    static int resource(Activity activity, String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Does no measure or layout, unlike the row helper in ScreenD2ddTest. A row the list has not
     * laid out has no holder, and the call then fails with a NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Unlike shown in ScreenD2ddTest, this ignores visibility: a hidden view still gives its text.
     */
    static String shownText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
