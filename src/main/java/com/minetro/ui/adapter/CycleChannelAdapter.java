/*
 * Feeds a list of channels into an Android list widget. It inflates one item layout per row and
 * puts each channel's name into a MarqueeTextView. Callers build it with a list and must call
 * setItemLayout before the first row is drawn. They may swap the list later with setChannels.
 * Every position is reduced modulo the list size before lookup.
 */
package com.minetro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minetro.channel.Channel;
import com.minetro.ui.view.MarqueeTextView;

import java.util.List;

/**
 * Adapter, 循环频道列表
 */
public class CycleChannelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Channel> channels = null;
	private Context context = null;
	public int layoutResId;
	public int secondaryId;
	public int textViewId;
	
	public CycleChannelAdapter(Context context, List<Channel> channels) {
		this.channels = channels;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Must run before getView, which reads layoutResId and textViewId; until then both hold 0.
	 */
	public void setItemLayout(int itemId, int imageViewId, int textViewId) {
		this.layoutResId = itemId;
		this.secondaryId = imageViewId;
		this.textViewId = textViewId;
	}
	
	@Override
	public int getCount() {
		return this.channels == null ? 0 : this.channels.size();
	}

	@Override
	public Object getItem(int position) {
		// The modulo folds any position back into the list: with 4 channels, position 9 gives
		// index 1.
		int index = (position % channels.size());
		return channels.get(index);
	}

	@Override
	public long getItemId(int position) {
		return (position % channels.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any failure while binding, such as a missing view id, is logged here. The row is then
		// returned as far as it got.
		try {
			int index = (position % channels.size());
			// A recycled row is reused as it is, so only its text is rewritten below.
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, null);
			}
			MarqueeTextView textView = ((MarqueeTextView) convertView.findViewById(textViewId));
			textView.setText(channels.get(index).getName());
		} catch (Exception e) {
			e.printStackTrace();
			com.minetro.util.Logger.log(e.getLocalizedMessage());
		}
		return convertView;
	}
	
	/**
	 * Replaces the list reference only and does not notify observers. The caller must call
	 * notifyDataSetChanged for the widget to redraw.
	 */
	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}
	
}
