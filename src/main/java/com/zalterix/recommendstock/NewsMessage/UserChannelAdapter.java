package com.zalterix.recommendstock.NewsMessage;

import android.content.Context;

import com.zalterix.recommendstock.Bean.ChannelItem;

import java.util.List;

/**
 * Adapter of the user's own channels in the drag grid. It remembers whether the user added,
 * removed or moved a channel since the screen opened.
 */
public class UserChannelAdapter extends ChannelAdapter {

	private boolean changed = false;

	public UserChannelAdapter(Context context, List<ChannelItem> channels) {
		super(context, channels);
	}

	@Override
	public void addChannel(ChannelItem channel) {
		super.addChannel(channel);
		changed = true;
	}

	@Override
	public void removeHiddenChannel() {
		super.removeHiddenChannel();
		changed = true;
	}

	/**
	 * Moves the channel at from to position to, shifting the ones between; DragGrid calls this
	 * while the user drags.
	 */
	public void moveChannel(int from, int to) {
		if (from == to) {
			return;
		}
		ChannelItem channel = channels.remove(from);
		channels.add(to, channel);
		changed = true;
		notifyDataSetChanged();
	}

	public boolean isChanged() {
		return changed;
	}
}
