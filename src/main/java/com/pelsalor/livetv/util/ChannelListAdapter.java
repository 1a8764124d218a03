/*
 * Shows each title as one plain text row and hooks every row it hands out to the listener.
 */
package com.pelsalor.livetv.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelsalor.livetv.PlayerStateListener;

/**
 * 播放器的频道列表：每个频道一列，点选第 i 列时以 onChannelClick(i) 通知
 */
public class ChannelListAdapter extends ArrayAdapter<String> {
	private PlayerStateListener listener;

	/**
	 * Only the titles reach the rows; a click reports the row position, so listener code maps it
	 * to a channel, e.g. tapping the third row calls onChannelClick(2).
	 */
	public ChannelListAdapter(Context context, String[] titles, int[] cpIds) {
		super(context, android.R.layout.simple_list_item_1, titles);
	}

	public void setListener(PlayerStateListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row gets a new click listener each time, so a reused view reports its current
		// position; setListener must run before any row is tapped.
		View row = super.getView(position, convertView, parent);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onChannelClick(position);
			}
		});
		return row;
	}
}
