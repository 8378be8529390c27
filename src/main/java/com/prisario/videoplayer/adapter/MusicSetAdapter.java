/*
 * Shows artist or genre groups (MusicSet) as list rows with name, song count and album art. The
 * default image depends on the fromType given at construction. A row's menu button stores its
 * position in index and opens a shared popup with four entries. onItemClick then plays, queues,
 * adds to a playlist or deletes the whole set at that index.
 */
package com.prisario.videoplayer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.dialog.DialogAddPlayList;
import com.prisario.videoplayer.activity.dialog.DialogDeleteMusic;
import com.prisario.videoplayer.activity.dialog.DialogPopupWindow;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.service.MusicPlayService;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class MusicSetAdapter extends BaseAdapter implements DialogPopupWindow.OnPopupItemClickListener {

	/**
	 * Values for fromType: TYPE_ARTIST selects the artist default image, and any other value
	 * selects the genres one.
	 */
	public static final int TYPE_ARTIST = 0;
	public static final int TYPE_GENRES = 1;
	/**
	 * Popup entries in the order that the cases 0 to 3 in onItemClick expect.
	 */
	private static final int[] strings = new int[] { R.string.play, R.string.add_queue, R.string.add_playlist, R.string.delete };

	private LayoutInflater inflater;
	private ArrayList<MusicSet> mList;
	private Activity mActivity;
	/**
	 * Description suffix, read once in the constructor and reused for every row.
	 */
	private String value;
	private DialogPopupWindow mPopupWindow;
	private int index;
	private int fromType;

	public MusicSetAdapter(Activity activity, ArrayList<MusicSet> list, int fromType) {
		inflater = LayoutInflater.from(activity);
		mActivity = activity;
		mList = list;
		this.fromType = fromType;
		mPopupWindow = new DialogPopupWindow(activity);
		value = activity.getString(R.string.des_all_music);
	}

	public void refreshData(ArrayList<MusicSet> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_music_listview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.music_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.music_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.music_item_desc);
			holder.menu = convertView.findViewById(R.id.music_item_menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MusicSet item = mList.get(position);

		holder.name.setText(item.getName());
		// For example, a set with 12 songs shows "12 " followed by the des_all_music string.
		holder.desc.setText(item.getMusicCount() + " " + value);

		ImageInfo info = new ImageInfo();
		info.width = 200;
		info.height = 200;
		// Art is requested by the set's album id as a string, with image type 1 and a 200x200
		// size.
		info.path = item.getAlbumId() + "";
		info.type = 1;
		info.isAdjustSource = false;

		info.defaultImageId = fromType == TYPE_ARTIST ? R.drawable.music_default_artist : R.drawable.music_default_grenes;

		ImageLoader.getInstance().loadImage(holder.image, info);

		final View menuView = holder.menu;
		holder.menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved because the popup callback reports only the chosen entry, not which row
				// opened it.
				index = position;
				mPopupWindow.showPopupWindow(strings, menuView, true);
				mPopupWindow.setOnItemClickListener(MusicSetAdapter.this);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView desc;
		View menu;
	}

	public boolean isDisplayPopupWindow() {
		return mPopupWindow != null ? mPopupWindow.isDisplay() : false;
	}

	public void closePopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.close();
		}
	}

	@Override
	public void onItemClick(int position) {
		// Every action works on the whole set, so the single-song argument is null wherever a call
		// or dialog takes both.
		final MusicSet item = mList.get(index);
		switch (position) {
		case 0:
			MusicPlayService.changeMusic(mActivity, item, null);
			break;
		case 1:
			MusicPlayService.addMusic(mActivity, item);
			break;
		case 2:
			new DialogAddPlayList(mActivity, null, item).showDialog();
			break;
		case 3:
			new DialogDeleteMusic(mActivity, null, item, 0).showDialog();
			break;
		}
	}

}
