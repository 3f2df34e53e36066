/*
 * Launches MainActivity under Robolectric and checks its list: one row per SCREENS entry, titled
 * from SCREEN_TITLES, plus a last row for the store. Clicking a screen row starts that screen's
 * activity. Clicking the store row opens a market link when some activity handles the market
 * scheme and a web link otherwise. findList takes the first child of the content view, so the list
 * must be the activity's content root.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView findList(MainActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (ListView) content.getChildAt(0);
    }

    /** Prints the launcher's entries: the README's start command runs this. */
    @Test
    public void listsEntriesAndOpensTheChosenOne() {
        MainActivity activity = launch();
        ListView list = findList(activity);
        int count = list.getAdapter().getCount();
        // The extra row beyond SCREENS is the store entry at the end.
        assertEquals(MainActivity.SCREENS.length + 1, count);
        for (int i = 0; i < count; i++) {
            System.out.println("Launcher entry " + i + ": " + list.getAdapter().getItem(i));
        }
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            assertEquals(activity.getString(MainActivity.SCREEN_TITLES[i]), list.getAdapter().getItem(i));
            // Clicks with a null view; position and id are both the row index.
            list.performItemClick(null, i, i);
            assertEquals(MainActivity.SCREENS[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void storeEntryOpensTheMarketLinkOrElseTheWebLink() {
        MainActivity activity = launch();
        ListView list = findList(activity);
        // The store entry is the last row.
        int store = list.getAdapter().getCount() - 1;
        String sublink = activity.getString(R.string.Googleplay_1584301942_0bbb8ee4df_sublink);

        list.performItemClick(null, store, store);
        // No activity handles the market scheme yet, so the click falls back to an ACTION_VIEW web
        // link built from the sublink string.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/" + sublink), web.getData());

        ComponentName market = new ComponentName("store.app", "store.app.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, filter);
        list.performItemClick(null, store, store);
        assertEquals(Uri.parse("market://" + sublink), shadowOf(activity).getNextStartedActivity().getData());
    }
}
