/*
 * Turns vertical drags into a growing header or footer. onTouchEvent records each move's raw Y. At
 * the top of the list it enlarges the header container's height, and at the bottom it enlarges the
 * footer content's bottom margin, each by the finger distance divided by OFFSET_RADIO. When the
 * drag ends, a header taller than its content starts a refresh, and a margin past mPullLoadDelta
 * starts a load. Both then animate back. mPullRefreshing and mPullLoading block further gestures
 * until the caller reports completion through stopRefresh or stopLoadMore.
 */
package com.privano.ui.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privano.ch.R;

/**
 * ListView with pull down to refresh and pull up (or a tap on the footer) to load more.
 * Its own refresh header is always header 0, so the first row of the adapter, or the first
 * header a caller adds, is at position 1. The load-more footer is added with the adapter.
 * Neither is selectable, so item clicks never report them.
 */
public class XListView extends ListView {

	/** Callbacks for the two gestures. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Drag resistance: a 90 px finger move changes the header or margin by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Converted to pixels at construction, e.g. 100 px at density 2.
	 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	private static final long RESET_DURATION = 300;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 marks that no drag is in progress; it is reset whenever a gesture ends.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// header: mHeaderContainer's height is the shown part of the header
	private View mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private ValueAnimator mHeaderAnimator;

	// footer: pulled up by the bottom margin of mFooterContent
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	private int mPullLoadDelta;
	private ValueAnimator mFooterAnimator;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header container sits inside a wrapper with height 0, so it starts collapsed; its
		// own layout height is what pulling changes.
		mHeaderContainer = inflater.inflate(R.layout.privano_xlistview_header, null);
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		// The header content's layout must give it an exact height, because the refresh threshold
		// is read from the layout params, not from measurement.
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so item clicks never report the header.
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.privano_xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// A tap loads only when loading more is on and no load is running.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA_DP * context.getResources().getDisplayMetrics().density);
		// mEnablePullLoad starts false, so the footer starts hidden.
		showFooterIdle();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag adds the footer only once, so calling setAdapter again does not add it twice.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Turns pull to refresh on or off; the header stays in place (position 0) either way. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's space, while the wrapper's height still controls what is
		// shown.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Turns pull up / tap to load more on or off; off hides the footer unless it is loading. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// During a load the progress stays visible; stopLoadMore applies the new setting
		// afterwards.
		if (!mPullLoading) {
			showFooterIdle();
		}
	}

	/** Shows loading in the footer and calls onLoadMore, whether or not pull to load is on. */
	public void startLoadMore() {
		mPullLoading = true;
		setFooterVisible(true);
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		// The guard makes extra calls harmless when no load is running.
		if (mPullLoading) {
			mPullLoading = false;
			showFooterIdle();
		}
	}

	public void stopRefresh() {
		// The header shows normal again and animates from its current height down to 0, since
		// mPullRefreshing is now false.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** The text shown after the header's "last updated" label. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event seen may not be DOWN, so tracking starts from whichever event arrives
		// first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch is checked first. An already open header keeps taking moves, so
			// dragging back up shrinks it again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Negated, so dragging upward grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than DOWN and MOVE, including UP and CANCEL, ends the drag.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Example: with 60 px of content, a release at 61 px starts a refresh and the
				// header settles at 60; a release at 60 px or less collapses it.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after mPullRefreshing may have been set, so the target is full height
				// during a refresh and 0 otherwise.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Example: at density 2 the margin must pass 100 px for a release to start
				// loading.
				if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still receives every event, so normal scrolling and clicks work.
		return super.onTouchEvent(ev);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, so pushing the header past closed cannot give it a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) delta);
		setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		// Keeps the list pinned to its top row while the header grows.
		setSelection(0);
	}

	/** Slides the header back: to its full height while refreshing, else out of sight. */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		int target = mPullRefreshing ? mHeaderContentHeight : 0;
		// Cancelling first keeps an earlier animation from overwriting the height after a new
		// gesture.
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		// While refreshing, a header shorter than its content is left as it is, not grown.
		// Example: heights 120 and 60 animate from 120 to 60, while 40 stays at 40.
		if (height == target || (mPullRefreshing && height < target)) {
			return;
		}
		mHeaderAnimator = ValueAnimator.ofInt(height, target);
		mHeaderAnimator.setDuration(RESET_DURATION);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void setHeaderState(int state) {
		// Skipping a repeated state keeps the arrow from restarting its rotation on every move.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.animate().cancel();
			// Resetting the rotation means the arrow shows unturned when it reappears.
			mHeaderArrow.setRotation(0);
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				// READY turns the arrow half a turn over 180 ms; NORMAL turns it back.
				mHeaderArrow.animate().rotation(180).setDuration(180);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderArrow.animate().rotation(0).setDuration(180);
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private int getFooterBottomMargin() {
		// The cast requires the footer content's parent in the layout to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0 for the same reason as the header height.
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		// The hint switches to ready once the margin passes the same threshold that a release
		// checks.
		setFooterState(getFooterBottomMargin() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (mFooterAnimator != null) {
			mFooterAnimator.cancel();
		}
		// Without a pull there is nothing to animate.
		if (margin == 0) {
			return;
		}
		mFooterAnimator = ValueAnimator.ofInt(margin, 0);
		mFooterAnimator.setDuration(RESET_DURATION);
		mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setFooterBottomMargin((Integer) animation.getAnimatedValue());
			}
		});
		mFooterAnimator.start();
	}

	/** The footer when nothing loads: "more" while loading more is on, hidden when it is off. */
	private void showFooterIdle() {
		setFooterState(STATE_NORMAL);
		// The footer shows only while loading more is on.
		setFooterVisible(mEnablePullLoad);
	}

	private void setFooterVisible(boolean visible) {
		// GONE removes the footer's space, so the list ends without a gap.
		mFooterContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setFooterState(int state) {
		// Unlike the header, the footer does not remember its state, so every call reapplies the
		// views.
		if (state == STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
