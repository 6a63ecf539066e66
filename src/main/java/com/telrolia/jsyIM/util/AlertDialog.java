/*
 * Wraps a plain Dialog whose content is R.layout.view_alertdialog. builder() must run before any
 * setter or show, because all of them use the view and dialog it creates. Each setter puts text
 * into one view by id, makes that view visible and returns this.
 */
package com.telrolia.jsyIM.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.telrolia.jsyIM.R;

/**
 * A small alert: new AlertDialog(context).builder(), then its setters and show(). A button shows only
 * when it is set; a click calls its listener and closes the alert.
 */
public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private View view;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		dialog = new Dialog(context);
		// Must come before setContentView; asking for a window feature after content has been
		// added throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		return showText(R.id.txt_title, title);
	}

	public AlertDialog setMsg(String msg) {
		return showText(R.id.txt_msg, msg);
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		return setButton(R.id.btn_pos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		return setButton(R.id.btn_neg, text, listener);
	}

	public void show() {
		dialog.show();
	}

	private AlertDialog setButton(int id, String text, final OnClickListener listener) {
		showText(id, text);
		view.findViewById(id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null. It runs before the dismiss, so it still sees the
				// dialog open.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private AlertDialog showText(int id, String text) {
		TextView textView = view.findViewById(id);
		textView.setText(text);
		// Only ever set to VISIBLE, so a title, message or button that is never set keeps the
		// visibility the layout gives it.
		textView.setVisibility(View.VISIBLE);
		return this;
	}
}
