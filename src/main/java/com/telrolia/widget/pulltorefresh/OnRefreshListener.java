package com.telrolia.widget.pulltorefresh;

/**
 * PullToRefreshLayout 的状态回调
 */
public interface OnRefreshListener {
	/** 下拉超过阈值，松手即刷新 */
	void onReleaseRefresh();

	/** 松手后正在刷新 */
	void onRefreshing();

	/** 回到初始位置 */
	void onIdle();

	/** 刷新结束 */
	void onRefreshComplete();

	/** 下拉的高度 */
	void onScrollHeight(int height);
}
