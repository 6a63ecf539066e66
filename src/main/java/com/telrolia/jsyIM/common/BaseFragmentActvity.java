/*
 * Keeps at most one LoadingDialog showing per activity: a new waiting dialog first dismisses the
 * one before it.
 */
package com.telrolia.jsyIM.common;

import android.support.v4.app.FragmentActivity;

import com.telrolia.jsyIM.widget.LoadingDialog;

public class BaseFragmentActvity extends FragmentActivity {
	private LoadingDialog waitingDialog;

	public void showWaitingDialog(String message) {
		dismissWaitingDialog();
		waitingDialog = new LoadingDialog(this, message);
		// Taps outside the box do not close it.
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.show();
		waitingDialog.setColor();
	}

	public void dismissWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}
}
