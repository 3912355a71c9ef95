/*
 * Stacks a header tip, the scrollable view a subclass supplies, and a footer tip in one column.
 * The touch interception watches for a drag past the touch slop while the inner view is at its top
 * or bottom and the mode allows that end. From then on, onTouchEvent grows the matching tip with
 * the drag and, on a release past releaseHeight, starts a refresh. The refresh stays on, blocking
 * new pulls, until onRefreshComplete is called.
 */
package com.fenvirex.PullView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：头部提示、可刷新的View、底部提示，自上而下排列。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	// 松开即刷新所需的下拉距离，也是刷新时提示的高度
	private final int releaseHeight;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	/**
	 * The end being pulled in the current gesture, or null when no pull has started.
	 */
	private Mode pulling;
	private boolean refreshing;
	private float downY;
	private OnRefreshListener<T> listener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, e.g. 180 at density 3.
		releaseHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = createTipView(context);
		footerView = createTipView(context);
		refreshableView = createRefreshableView(context, attrs);
		// The inner view is built from this container's attributes, so this replaces the id it
		// would otherwise share with the container.
		refreshableView.setId(android.R.id.list);
		addView(headerView);
		// Height 0 with weight 1 gives the inner view all the space the tips leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createTipView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.parseColor("#888888"));
		// Tips start at height 0 and stay hidden until showTip gives them a height.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return view;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	// 当前（或上一次）刷新来自哪一端：下拉为PULL_FROM_START，上拉为PULL_FROM_END
	public Mode getCurrentMode() {
		return currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	// 如同下拉一样开始刷新
	public void setRefreshing(boolean doScroll) {
		if (!refreshing) startRefresh(Mode.PULL_FROM_START);
	}

	/**
	 * The refresh listener's work must end with this call, or refreshing stays true and no further
	 * pull can start.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		hideTips();
	}

	private void startRefresh(Mode from) {
		refreshing = true;
		currentMode = from;
		// The tip is shown before the listener runs, so a listener that completes at once still
		// ends with both tips hidden.
		showTip(from == Mode.PULL_FROM_START ? headerView : footerView, releaseHeight, "正在加载...");
		if (listener != null) listener.onRefresh(this);
	}

	private boolean permits(Mode end) {
		return mode == Mode.BOTH || mode == end;
	}

	private void hideTips() {
		showTip(headerView, 0, "");
		showTip(footerView, 0, "");
	}

	private static void showTip(TextView view, int height, String text) {
		view.getLayoutParams().height = height;
		view.setText(text);
		view.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = null;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && pulling == null) {
			float dy = event.getY() - downY;
			// canScrollVertically(-1) being false means the inner view is at its top, so a
			// downward drag there pulls instead of scrolling.
			if (dy > touchSlop && permits(Mode.PULL_FROM_START) && !refreshableView.canScrollVertically(-1)) {
				pulling = Mode.PULL_FROM_START;
			} else if (dy < -touchSlop && permits(Mode.PULL_FROM_END) && !refreshableView.canScrollVertically(1)) {
				pulling = Mode.PULL_FROM_END;
			}
			// 从开始拉动处量起
			if (pulling != null) downY = event.getY();
		}
		// Once this returns true, the rest of the gesture goes to this view's onTouchEvent.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == null) return false;
		boolean start = pulling == Mode.PULL_FROM_START;
		// Half of the finger's travel since the pull began, never negative: at density 2
		// (releaseHeight 120), 250px of travel gives 125, which is past the release point.
		int distance = (int) Math.max(0, (start ? 1 : -1) * (event.getY() - downY) / 2);
		boolean release = distance >= releaseHeight;
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				String text = start ? (release ? "松开刷新" : "下拉刷新") : (release ? "松开加载更多" : "上拉加载更多");
				showTip(start ? headerView : footerView, distance, text);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture only hides the tips and never refreshes.
				if (release && event.getAction() == MotionEvent.ACTION_UP) {
					startRefresh(pulling);
				} else {
					hideTips();
				}
				pulling = null;
				break;
		}
		return true;
	}
}
