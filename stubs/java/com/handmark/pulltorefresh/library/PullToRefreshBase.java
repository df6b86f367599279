// Stand-in for PullToRefresh: a layout around one scrolling view that calls its listener once when the view is dragged on past its top or bottom end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		/* the view was dragged down while showing its top */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/* the view was dragged up while showing its bottom */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener2<T> listener;
	/* set when the listener is called, cleared by onRefreshComplete; no pull fires meanwhile */
	private boolean refreshing = false;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// the inner view takes the layout's attributes (e.g. numColumns) but not its id
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/* whether the view shows its first row in full */
	protected abstract boolean isAtTop();

	/* whether the view shows its last row in full */
	protected abstract boolean isAtBottom();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// takes the rest of the gesture from the inner view once it has become a pull
		return pulled(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pulled(event);
		return true;
	}

	private boolean pulled(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null) {
			float dy = event.getY() - downY;
			if (dy > touchSlop && isAtTop()) {
				refreshing = true;
				listener.onPullDownToRefresh(this);
				return true;
			}
			if (-dy > touchSlop && isAtBottom()) {
				refreshing = true;
				listener.onPullUpToRefresh(this);
				return true;
			}
		}
		return false;
	}
}
