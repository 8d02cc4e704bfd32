/*
 * Shows channel names in a list view, inflating one row per position from a shared channel list. A
 * row's text is blanked, while the row itself stays, when its position equals hiddenPosition or
 * when lastShown is false and it is the final row. addChannel, setHiddenPosition and
 * removeHiddenChannel change the adapter's state and then notify the view. setChannels and
 * setLastShown do not notify.
 */
package com.zalterix.recommendstock.NewsMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.R;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	
	private Context context;

	/**
	 * The caller's list is kept by reference, so changes made through this adapter also change the
	 * caller's list.
	 */
	public List<ChannelItem> channels;
	private TextView textView;

	
	/**
	 * When false, the final row keeps its place but shows no text.
	 */
	boolean lastShown = true;
	public ChannelAdapter(Context context, List<ChannelItem> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannelItem(position);
	}

	public ChannelItem getChannelItem(int position) {
		// Returns null for a null or empty list. Otherwise position must be within the list's
		// bounds.
		return (channels == null || channels.size() == 0) ? null : channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, and convertView is not reused.
		View item = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		textView = (TextView) item.findViewById(R.id.text_item);
		ChannelItem channel = getChannelItem(position);
		textView.setText(channel.getName());
		if(!lastShown && (position == (channels.size()-1))){
			textView.setText("");
		}
		if(hiddenPosition == position){
			textView.setText("");
		}
		return item;
	}

	public List<ChannelItem> getChannels() {
		return channels;
	}

	public void addChannel(ChannelItem channel){
		channels.add(channel);
		notifyDataSetChanged();
	}
	
	/**
	 * -1 means no row is hidden.
	 */
	public int hiddenPosition = -1;
	
	public void setHiddenPosition(int position) {
		hiddenPosition = position;
		notifyDataSetChanged();
	}
	
	/**
	 * Requires a valid hiddenPosition. At the default -1, List.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void removeHiddenChannel() {
			channels.remove(hiddenPosition);
			hiddenPosition = -1;
			notifyDataSetChanged();
		
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void setChannels(List<ChannelItem> channels) {
		this.channels = channels;
	}


	public boolean isLastShown() {
		return lastShown;
	}

	public void setLastShown(boolean lastShown) {
		this.lastShown = lastShown;
	}

}
