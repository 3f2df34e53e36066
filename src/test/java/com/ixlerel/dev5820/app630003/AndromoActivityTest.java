package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndromoActivityTest {

    /** A screen as the 15 write it, with parent names given by the test. */
    public static class Screen extends AndromoActivity {
        static String[] parents;
        int adLoads;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_Screen);
            super.onCreate(savedInstanceState);
            setToolbarTitle(R.string.audio_context_menu_title);
        }

        @Override
        public void onDelayedAdLoad() {
            super.onDelayedAdLoad();
            adLoads++;
        }

        @Override
        protected void setContentView() {
            setContentView(R.layout.audio_main);
        }

        @Override
        protected boolean isToolbarEnabled() {
            return true;
        }

        @Override
        protected boolean isDetailActivity() {
            return false;
        }

        @Override
        protected boolean isParentReachable() {
            return new ActivityHelper().isReachable(this, "material");
        }

        @Override
        public String[] getParentClassNamesArray() {
            return parents;
        }

        @Override
        protected String getActivityTypeForAnalytics() {
            return "Audio";
        }

        @Override
        protected String getActivityTitleForAnalytics() {
            return "Screen";
        }

        @Override
        protected boolean getHandleCustomWindowColor() {
            return false;
        }
    }

    @Test
    public void upLeadsToTheFirstParentThatLoads() {
        Screen.parents = new String[] {"no.such.Activity", MainActivity.class.getName()};
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        assertEquals(screen.getString(R.string.audio_context_menu_title), toolbar.getTitle());
        assertTrue(toolbar.getNavigationIcon() != null);

        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        assertEquals(0, screen.adLoads);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, screen.adLoads);
    }

    @Test
    public void noUpWithoutALoadableParent() {
        Screen.parents = new String[] {"no.such.Activity"};
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertFalse(new AndromoActivity.ActivityHelper().isReachable(screen, "material"));
        assertEquals(null, ((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon());
        assertFalse(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }
}
