/*
 * A RecyclerView that clears its adapter once it leaves its window, so the adapter no longer stays
 * attached to a detached view; the three constructors only pass through to the base class.
 */
package com.ixlerel.dev5820.app630003;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that drops its adapter when it is detached from its window.
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the base detach; passing true removes and recycles the current item views as
        // the adapter is replaced with null.
        swapAdapter(null, true);
    }
}
