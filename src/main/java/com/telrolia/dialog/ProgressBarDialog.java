/*
 * Keeps the title, progress and left message in fields and copies all three into
 * R.layout.dialog_progress_bar through bind. Each setter stores its value first and then binds.
 * bind does nothing while mView is null, so the bind in onCreateView is what makes values set
 * before show appear.
 */
package com.telrolia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrolia.jsyIM.R;

/**
 * 进度条对话框：标题、进度（0..100）和左侧文字；视图创建前设置的值在创建时显示
 */
public class ProgressBarDialog extends DialogFragment {
	private String mTitle = "";
	private String mLeftMsg = "";
	private int mProgress;
	private View mView;

	/**
	 * Returns this so it can be chained before show(manager); progress and leftMsg return nothing.
	 */
	public ProgressBarDialog titleMsg(String title) {
		mTitle = title;
		bind();
		return this;
	}

	public void show(FragmentManager manager) {
		show(manager, "ProgressBarDialog");
	}

	public void progress(int progress) {
		mProgress = progress;
		bind();
	}

	public void leftMsg(String msg) {
		mLeftMsg = msg;
		bind();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dialog_progress_bar, container, false);
		bind();
		return mView;
	}

	private void bind() {
		if (mView != null) {
			((TextView) mView.findViewById(R.id.progress_title)).setText(mTitle);
			((ProgressBar) mView.findViewById(R.id.progress_bar)).setProgress(mProgress);
			((TextView) mView.findViewById(R.id.progress_left)).setText(mLeftMsg);
		}
	}
}
