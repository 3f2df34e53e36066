/*
 * Tests two RecyclerView helpers on a 360dp-wide mdpi screen. ColumnGridLayoutManager picks its
 * span count from the view's width each time it is attached, starting from the count it was given.
 * DetachingRecyclerView lets go of its adapter once it is removed from its parent.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RecyclerViewsTest {

    /**
     * An adapter with no rows, for tests that need an adapter but no items.
     */
    static class EmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    /** Screen 360 px and default 3 give a target column of 120 px: a 480 px view gets 4. */
    @Test
    public void columnGridPicksTheSpanCountClosestToTheTargetWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        view.setLayoutManager(manager);
        // The view is laid out at 480 px before it is attached, so the manager sees that width on
        // attach: 480 / 120 gives 4 columns.
        view.layout(0, 0, 480, 800);
        activity.setContentView(view, new FrameLayout.LayoutParams(480, 800));
        assertEquals(4, manager.getSpanCount());
        // Attached again, it starts from the requested 3, not from the 4 that it picked.
        manager.onAttachedToWindow(view);
        assertEquals(4, manager.getSpanCount());

        // At 360 px, 360 / 120 gives 3. setSpanCount resets the count before the manager is
        // attached again.
        view.layout(0, 0, 360, 800);
        manager.setSpanCount(3);
        manager.onAttachedToWindow(view);
        assertEquals(3, manager.getSpanCount());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetachingRecyclerView view = new DetachingRecyclerView(activity);
        activity.setContentView(view);
        view.setAdapter(new EmptyAdapter());
        ((ViewGroup) view.getParent()).removeView(view);
        assertNull(view.getAdapter());
    }
}
