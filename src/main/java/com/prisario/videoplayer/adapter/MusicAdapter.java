/*
 * Shows songs in a list, one row each with title, artist and album art, and a mark on the row
 * whose position equals selectedIndex. Each row's menu button records its position in menuIndex
 * and opens one shared DialogPopupWindow, with this adapter as its listener. The popup reports
 * only the index of the chosen entry, and onItemClick maps that index to an action on the saved
 * song: play, queue, playlist, ringtone, hide, info, share or delete. The caller owns the list and
 * swaps it through refreshData.
 */
package com.prisario.videoplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.LockActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.activity.dialog.DialogAddPlayList;
import com.prisario.videoplayer.activity.dialog.DialogDeleteMusic;
import com.prisario.videoplayer.activity.dialog.DialogMusicInfo;
import com.prisario.videoplayer.activity.dialog.DialogPopupWindow;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.util.MyToast;
import com.prisario.videoplayer.view.skin.ColorLinearLayout;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class MusicAdapter extends BaseAdapter implements DialogPopupWindow.OnPopupItemClickListener {
	/**
	 * Order matters: the popup reports the chosen entry's index, and the switch cases 0 to 7 in
	 * onItemClick follow this array, so play is 0 and delete is 7.
	 */
	private final int[] strings = new int[] { R.string.play, R.string.add_queue, R.string.add_playlist, R.string.set_ring, R.string.hide_music, R.string.music_info, R.string.share, R.string.delete };

	private LayoutInflater inflater;
	private Activity mActivity;
	private ArrayList<Music> mList;
	/**
	 * -1 marks no row. Setting it does not redraw by itself; the mark changes on the next getView
	 * call for each row.
	 */
	private int selectedIndex = -1;
	private DialogPopupWindow popupWindow;
	/**
	 * Row position whose menu button was clicked last; onItemClick reads the song from the list
	 * that is current when the choice arrives.
	 */
	private int menuIndex;
	private MyApplication mApp;

	public MusicAdapter(final Activity activity, ArrayList<Music> list, MyApplication mainApp) {
		inflater = LayoutInflater.from(activity);
		mActivity = activity;
		mList = list;
		mApp = mainApp;
		popupWindow = new DialogPopupWindow(activity);
	}

	public int getSelectionIndex() {
		return selectedIndex;
	}

	public void setSelectionIndex(int index) {
		selectedIndex = index;
	}

	public void refreshData(ArrayList<Music> list) {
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
			holder.mark = (ColorLinearLayout) convertView.findViewById(R.id.music_item_mark);
			holder.image = (ImageView) convertView.findViewById(R.id.music_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.music_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.music_item_desc);
			holder.menu = (View) convertView.findViewById(R.id.music_item_menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (selectedIndex == position) {
			holder.mark.setVisibility(View.VISIBLE);
		} else {
			holder.mark.setVisibility(View.GONE);
		}

		final Music item = mList.get(position);
		holder.name.setText(item.getTitle());
		holder.desc.setText(item.getArtist());

		ImageInfo info = new ImageInfo();
		info.width = 200;
		info.height = 200;
		// Album art is requested by the album id turned into a string, with image type 1, a
		// 200x200 size and the music default image as fallback.
		info.path = item.getAlbumId() + "";
		info.type = 1;
		info.isAdjustSource = false;
		info.defaultImageId = R.drawable.music_default_music;
		ImageLoader.getInstance().loadImage(holder.image, info);

		final View menuView = holder.menu;
		holder.menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is saved here because the popup callback only says which menu entry was
				// chosen, not which row opened it.
				menuIndex = position;
				popupWindow.showPopupWindow(strings, menuView, true);
				popupWindow.setOnItemClickListener(MusicAdapter.this);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ColorLinearLayout mark;
		ImageView image;
		TextView name;
		TextView desc;
		View menu;
	}

	public boolean isDisplayPopupWindow() {
		return popupWindow != null ? popupWindow.isDisplay() : false;
	}

	public void closePopupWindow() {
		if (popupWindow != null) {
			popupWindow.close();
		}
	}

	@Override
	public void onItemClick(int position) {
		final Music item = mList.get(menuIndex);
		switch (position) {
		case 0:
			// Play wraps the song in a MusicSet built with id -1, the localized music title and 0,
			// and hands both to the service.
			final MusicSet set = new MusicSet(-1, mActivity.getString(R.string.music), 0);
			MusicPlayService.changeMusic(mActivity, set, item);
			break;
		case 1:
			MusicPlayService.addMusic(mActivity, item);
			break;
		case 2:
			new DialogAddPlayList(mActivity, item, null).showDialog();
			break;
		case 3:
			FileUtils.setRingtone(mActivity, item.getId());
			break;
		case 4:
			String pwd = MyApplication.mPreference.getLockPasswordValue();
			// Without a stored lock password, LockActivity opens with from_type 4 and the song as
			// an extra instead of hiding the song here.
			if (pwd == null) {
				Intent intent = new Intent(mActivity, LockActivity.class);
				intent.putExtra("from_type", 4);
				intent.putExtra("music", item);
				mActivity.startActivity(intent);
			} else {
				if (FileUtils.addHiddenFile(item)) {
					// Once the file is hidden, the song leaves playback only if it is the queue's
					// current song; it is then deleted from the music database and the service is
					// told the list changed.
					if (item.equals(mApp.mMusicPlayer.getMusicQueue().getCurrentMusic())) {
						MusicPlayService.removeMusic(mActivity, item);
					}
					MusicDBManager.getInstance().deleteMusic(item.getId());
					MusicPlayService.notifyMusicListChanged(mActivity);
					MyToast.showToast(mActivity, mActivity.getString(R.string.hide_success));
				} else {
					MyToast.showToast(mActivity, mActivity.getString(R.string.hide_error));
				}
			}
			break;
		case 5:
			new DialogMusicInfo(mActivity, item, 0).showDialog();
			break;
		case 6:
			FileUtils.shareMusic(mActivity, item.getPath());
			break;
		case 7:
			new DialogDeleteMusic(mActivity, item, null, 0).showDialog();
			break;
		}
	}

}
