// Stand-in for PullToRefresh: the pull-to-refresh layout around a GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// A plain GridView built with the caller's attrs, unlike the library, which creates its
		// own GridView subclass and gives it a fixed view id.
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isAtTop() {
		GridView grid = getRefreshableView();
		return grid.getChildCount() == 0
				|| (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isAtBottom() {
		GridView grid = getRefreshableView();
		int last = grid.getChildCount() - 1;
		return last < 0 || (grid.getLastVisiblePosition() == grid.getCount() - 1
				&& grid.getChildAt(last).getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}
}
