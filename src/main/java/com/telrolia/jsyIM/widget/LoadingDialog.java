/*
 * A Dialog with no title, built from R.layout.dialog_loading, whose message is set once at
 * construction; setColor clears the window background after show.
 */
package com.telrolia.jsyIM.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.telrolia.jsyIM.R;

/**
 * 等待对话框：转圈加提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		// Must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.loading_msg)).setText(message);
	}

	/** 窗口背景透明，只显示中间的框 */
	public void setColor() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
