/*
 * Reuses the playlist-picker layout, with its title changed, as a list of equalizer effects. Each
 * row click is passed to an optional listener as the position and the matching Effect. Unlike the
 * other dialogs it has no showDialog, so the caller must place this view in its own container. The
 * list shown is the one passed to the constructor, which replaces the empty default.
 */
package com.prisario.videoplayer.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.videoplayer.entity.Effect;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogEqualizer extends LinearLayout implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mListView;
	private ArrayList<Effect> mList = new ArrayList<Effect>();
	private LayoutInflater inflater;

	/**
	 * Receives the clicked row index together with the Effect at that index in the list passed to
	 * the constructor.
	 */
	public interface OnEqualizerListener {
		void onItemClick(int i, Effect effect);
	}

	private OnEqualizerListener listener;

	public DialogEqualizer(Context context, ArrayList<Effect> list) {
		super(context);
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.mList = list;
		inflater.inflate(R.layout.dialog_add_playlist, this);
		TextView title = (TextView) findViewById(R.id.add_playlist_title);
		title.setText(context.getString(R.string.equize_effect_msg));
		mListView = (ListView) findViewById(R.id.add_playlist_listView);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(new MyAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored until a listener has been set.
		if (listener != null)
			listener.onItemClick(position, mList.get(position));
	}

	public void setOnEqualizerListener(OnEqualizerListener listener) {
		this.listener = listener;
	}

	/**
	 * Adapter reading straight from mList, so each row index equals the index into the effect
	 * list.
	 */
	class MyAdapter extends BaseAdapter {

		public int getCount() {
			// A null effect list gives an empty list view and no exception.
			return mList != null ? mList.size() : 0;
		}

		public Effect getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and only a missing convertView inflates a new one. The cast below
			// requires the row layout's root view to be a TextView.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_equalizer_spinner_textview, null);
			}
			TextView tv = (TextView) convertView;
			tv.setText(getItem(position).name);
			return convertView;
		}
	}
}
