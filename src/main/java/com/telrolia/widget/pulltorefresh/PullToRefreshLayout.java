/*
 * Moves its first child down while the user drags with that child at its top, through the states
 * IDLE, PULLING, RELEASE_TO_REFRESH and REFRESHING. Every move reports the height, and entering
 * release, refreshing or idle is reported to the listener. A release past the threshold holds the
 * child at the threshold until refreshComplete.
 */
package com.telrolia.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包住一个列表：列表在顶部时向下拖动它，超过阈值松手即刷新，直到 refreshComplete
 */
public class PullToRefreshLayout extends FrameLayout {
	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private final int mTouchSlop;
	private final int mThreshold;
	/**
	 * Called without null checks, so it must be set before any drag.
	 */
	private OnRefreshListener mOnRefreshListener;
	private int mState = IDLE;
	private float mDownY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, for example 120 at density 2.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		// Takes over only a downward move beyond the touch slop while the child cannot scroll up;
		// while refreshing, the child keeps its touches.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState != REFRESHING
				&& ev.getY() - mDownY > mTouchSlop && !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == REFRESHING) {
			return true;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Half the finger distance, floored at 0: at density 2 a 250px drag gives 125,
				// which is past the 120 threshold.
				final int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				moveTo(height);
				final int state = height >= mThreshold ? RELEASE_TO_REFRESH : PULLING;
				if (state != mState) {
					mState = state;
					if (state == RELEASE_TO_REFRESH) {
						mOnRefreshListener.onReleaseRefresh();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					moveTo(mThreshold);
					mOnRefreshListener.onRefreshing();
				} else {
					backToIdle();
				}
				break;
		}
		return true;
	}

	/** 刷新结束，回到初始位置 */
	public void refreshComplete() {
		// Ignored unless refreshing, so repeat calls do nothing.
		if (mState == REFRESHING) {
			mOnRefreshListener.onRefreshComplete();
			backToIdle();
		}
	}

	private void backToIdle() {
		mState = IDLE;
		moveTo(0);
		mOnRefreshListener.onIdle();
	}

	private void moveTo(int height) {
		getChildAt(0).setTranslationY(height);
		mOnRefreshListener.onScrollHeight(height);
	}
}
