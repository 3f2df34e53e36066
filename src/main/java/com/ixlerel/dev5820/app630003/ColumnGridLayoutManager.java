/*
 * A GridLayoutManager that can raise the span count to suit the RecyclerView's actual width. It
 * holds the view weakly between attach and detach and computes the count on attach; if the view
 * has no width yet, SpanCountUpdater repeats the computation after the next global layout.
 * setSpanCount records the requested base count, while applySpanCount changes the grid without
 * changing that base.
 */
package com.ixlerel.dev5820.app630003;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
	protected int columnCount;
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	/**
	 * Example: defaultCount 2 and screen width 1080 give target 540; with view width 1600, count 2
	 * differs by 260, count 3 by 7, and count 4 by 140, which is worse than the previous one, so 3
	 * is returned. At most counts defaultCount through defaultCount+8 are tried.
	 */
	protected final int computeSpanCount(int defaultCount) {
		RecyclerView view = recyclerViewRef.get();
		if (view == null) {
			return defaultCount;
		}
		if (view.getWidth() == 0) {
			// A zero width means the view has not been laid out yet, so the count is computed
			// again after layout.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(view));
			return defaultCount;
		}
		Context context = view.getContext();
		if (ScreenUtils.shouldAdaptColumns(context)) {
			int width = view.getWidth();
			int targetColumnWidth = ScreenUtils.getScreenWidth(context) / defaultCount;
			int step = 0;
			int bestDiff = Integer.MAX_VALUE;
			int bestCount = defaultCount;
			int previousDiff = Integer.MAX_VALUE;
			// Pick the column count whose column width is closest to the target width
			while (step < 9) {
				int count = defaultCount + step;
				int diff = Math.abs(width / count - targetColumnWidth);
				if (diff < bestDiff) {
					bestCount = count;
					bestDiff = diff;
				} else if (diff > previousDiff) {
					return bestCount;
				}
				step++;
				previousDiff = diff;
			}
			return bestCount;
		}
		view.getWidth();
		return defaultCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerViewRef = new WeakReference<>(view);
		applySpanCount(computeSpanCount(columnCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		recyclerViewRef = new WeakReference<>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// The requested count is stored so later recomputations start from it.
		this.columnCount = spanCount;
	}

	/**
	 * Bypasses the override, so columnCount keeps the base count and later recomputations do not
	 * build on an adapted value.
	 */
	private void applySpanCount(int spanCount) {
		super.setSpanCount(spanCount);
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			// The listener removes itself first, so it runs only once; below API 16 only the older
			// method name exists.
			View view = this.recyclerView;
			if (Build.VERSION.SDK_INT < 16) {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			ColumnGridLayoutManager.this
					.applySpanCount(ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.columnCount));
		}
	}
}
