package com.ixlerel.dev5820.app630003;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: sets the screen's content, puts its toolbar in place of the action bar,
 * offers Up to the first parent activity that exists, and loads the ads once, a little after
 * creation.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /** Delay between creation and onDelayedAdLoad, in milliseconds. */
    private static final long AD_LOAD_DELAY_MS = 1000;

    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Checks whether a screen can go Up: true iff a class named by the activity's
     * getParentClassNamesArray() loads. The flavor names the screen style and does not change the
     * answer.
     */
    public static class ActivityHelper {
        public boolean isReachable(Activity activity, String flavor) {
            return activity instanceof AndromoActivity
                    && findParentClass(((AndromoActivity) activity).getParentClassNamesArray()) != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null && isParentReachable()) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /** Sets the title shown in the toolbar (or the window title without one). */
    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** Called once, a little after creation; screens load their ads here. */
    public void onDelayedAdLoad() {
    }

    /**
     * Ends a screen's onCreateOptionsMenu once it has inflated its items with the inflater; the
     * menu is shown when showMenu is true.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) {
        return super.onCreateOptionsMenu(menu) && showMenu;
    }

    /** Home (the Up arrow) opens the first parent activity that exists and closes this screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = findParentClass(getParentClassNamesArray());
            if (parent != null) {
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** First class of the names that loads, or null. */
    private static Class<?> findParentClass(String[] classNames) {
        if (classNames != null) {
            for (String name : classNames) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // Try the next name.
                }
            }
        }
        return null;
    }

    /** Sets the screen's content view; onCreate calls it before setting up the toolbar. */
    protected abstract void setContentView();

    /** True to use the layout's R.id.toolbar as the action bar. */
    protected abstract boolean isToolbarEnabled();

    /** True for a screen showing one item's details rather than a top-level list. */
    protected abstract boolean isDetailActivity();

    /** True when Up leads somewhere; shows the Up arrow. */
    protected abstract boolean isParentReachable();

    /** Class names of the activities Up may lead to, in order of preference. */
    public abstract String[] getParentClassNamesArray();

    /** Category under which the screen is reported to analytics. */
    protected abstract String getActivityTypeForAnalytics();

    /** Name under which the screen is reported to analytics. */
    protected abstract String getActivityTitleForAnalytics();

    /** True if the screen colours the window itself instead of keeping the theme's colours. */
    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Called when the toolbar's background and text colours are known; -1 stands for no colour.
     * This build takes the colours from the theme, so it has no swatch to report.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }
}
