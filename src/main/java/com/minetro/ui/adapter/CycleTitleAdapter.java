/*
 * Applies the same cyclic-index pattern to Category items. Each row is the configured item layout
 * with the category name set on its MarqueeTextView. setItemLayout must be called before rows are
 * drawn, and setItems swaps the backing list.
 */
package com.minetro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minetro.channel.Category;
import com.minetro.util.Logger;
import com.minetro.ui.view.MarqueeTextView;

import java.util.List;

/**
 * Adapter, 循环标题列表
 */
public class CycleTitleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Category> items = null;
	private int layoutResId = 0;
	private int textViewId = 0;
	private Context context = null;
	
	
	public CycleTitleAdapter(Context context, List<Category> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Both ids start at 0 and must be set here before getView inflates its first row.
	 */
	public void setItemLayout(int itemId, int textViewId) {
		this.layoutResId = itemId;
		this.textViewId = textViewId;
	}
	
	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end wrap around: with 3 categories, position 7 gives index 1.
		int index = (position % items.size());
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return (position % items.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Errors such as a wrong view id or a failed cast are logged, and the possibly unfilled
		// view is still returned.
		try {
			int index = (position % items.size());
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, null);
			}
			MarqueeTextView textView = ((MarqueeTextView) convertView.findViewById(textViewId));
			textView.setText(items.get(index).getName());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getLocalizedMessage());
		}
		return convertView;
	}
	
	/**
	 * Only the reference changes; a widget already showing this adapter redraws once the caller
	 * calls notifyDataSetChanged.
	 */
	public void setItems(List<Category> items) {
		this.items = items;
	}
	
}
