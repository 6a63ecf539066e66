/*
 * Row holder for CommonAdapter: it inflates the layout once and offers chained setters that look a
 * view up by id on each call.
 */
package com.telrolia.jsyIM.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one list row, and is kept in the row's tag so that a reused convertView keeps its holder.
 */
public class ViewHolder {
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// parent supplies the layout params without the row being attached, since the adapter
		// returns the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// layoutId is ignored for a reused row, and the tag must hold a ViewHolder or the cast
		// throws.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) mConvertView.findViewById(viewId)).setText(text);
		return this;
	}

	public ViewHolder setImageHide(int viewId, boolean hide) {
		mConvertView.findViewById(viewId).setVisibility(hide ? View.GONE : View.VISIBLE);
		return this;
	}
}
