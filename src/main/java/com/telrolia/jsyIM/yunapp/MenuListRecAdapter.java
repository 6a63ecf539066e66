/*
 * Flattens a JSON array of groups into one list: each group adds its group_name string, then each
 * of its menus as a JSONObject. The element's class picks the view type, the layout and the
 * binding. For example, group A with menus m1 and m2 followed by group B with none becomes A, m1,
 * m2, B, with types 0, 1, 1, 0.
 */
package com.telrolia.jsyIM.yunapp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolia.jsyIM.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 云应用菜单：每个分组一行标题（类型0），其后是它的菜单格子（类型1）
 */
public class MenuListRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> mItems = new ArrayList<>();
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public MenuListRecAdapter(JSONArray menuArray) {
        setMenuArray(menuArray);
    }

    public void setMenuArray(JSONArray menuArray) {
        mItems.clear();
        // A null menuArray leaves the list empty.
        for (int i = 0; menuArray != null && i < menuArray.length(); i++) {
            final JSONObject group = menuArray.optJSONObject(i);
            // A group with no group_name still adds a header, with empty text.
            mItems.add(group.optString("group_name"));
            final JSONArray menus = group.optJSONArray("menus");
            for (int j = 0; menus != null && j < menus.length(); j++) {
                mItems.add(menus.optJSONObject(j));
            }
        }
        // A full refresh, since one group gaining or losing menus shifts every later position.
        notifyDataSetChanged();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof JSONObject ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.item_menu_group : R.layout.item_menu_cell, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = mItems.get(position);
        // Both layouts need a TextView as their root, or this cast throws.
        final TextView textView = (TextView) holder.itemView;
        if (item instanceof JSONObject) {
            textView.setText(((JSONObject) item).optString("menu_name"));
            // A new listener on each bind replaces the old one, so a recycled cell reports the
            // menu it now shows.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after binding still gets clicks.
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClcik((JSONObject) item);
                    }
                }
            });
        } else {
            textView.setText((String) item);
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClcik(JSONObject menu);
    }
}
