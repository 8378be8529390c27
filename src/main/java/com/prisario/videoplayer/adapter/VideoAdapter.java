/*
 * Lists videos as rows showing name, duration and a 500x500 thumbnail, each row with a menu
 * button. The button stores the row's position in index and opens a shared popup. The entry list
 * depends on fromType: recent lists get an extra remove entry. onItemClick maps the chosen entry
 * back to play, rename, hide, delete, remove, share or info for the video at index. The caller
 * swaps the data through refreshData.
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
import com.prisario.videoplayer.activity.dialog.DialogDeleteVideo;
import com.prisario.videoplayer.activity.dialog.DialogPopupWindow;
import com.prisario.videoplayer.activity.dialog.DialogVideoInfo;
import com.prisario.videoplayer.activity.dialog.DialogVideoRename;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.VideoManager;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.util.MyToast;
import com.prisario.videoplayer.util.TextUtil;
import com.prisario.videoplayer.util.VideoServiceUtil;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoAdapter extends BaseAdapter implements DialogPopupWindow.OnPopupItemClickListener {

	/**
	 * Values for fromType, which is also passed on to VideoServiceUtil.startVideo; here only
	 * TYPE_RECENT changes the menu.
	 */
	public static final int TYPE_SEARCH = -1;
	public static final int TYPE_ALL = 0;
	public static final int TYPE_FOLDER = 1;
	public static final int TYPE_HIDE = 2;
	public static final int TYPE_RECENT = 3;
	private static final int[] strings = new int[] { R.string.play, R.string.rename, R.string.hide_video, R.string.video_delete, R.string.share, R.string.video_info };
	/**
	 * Recent lists insert video_remove at index 4, which moves share to 5 and info to 6; the cases
	 * 4 and 5 in onItemClick branch on fromType so that labels and actions still match.
	 */
	private static final int[] strings2 = new int[] { R.string.play, R.string.rename, R.string.hide_video, R.string.video_delete, R.string.video_remove, R.string.share, R.string.video_info };

	private LayoutInflater inflater;
	private Activity mActivity;
	private ArrayList<Video> mList;
	private DialogPopupWindow mPopupWindow;
	private int index;
	private int fromType;

	public VideoAdapter(Activity activity, ArrayList<Video> list, int fromType) {
		inflater = LayoutInflater.from(activity);
		mActivity = activity;
		mList = list;
		this.fromType = fromType;
		mPopupWindow = new DialogPopupWindow(activity);
	}

	public void refreshData(ArrayList<Video> list) {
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
			convertView = inflater.inflate(R.layout.activity_video_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.video_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.video_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.video_item_time);
			holder.menu = (ImageView) convertView.findViewById(R.id.video_item_menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Video item = mList.get(position);
		// A null or empty name shows the unknown string.
		if (item.getName() != null && !"".equals(item.getName())) {
			holder.name.setText(item.getName());
		} else {
			holder.name.setText(mActivity.getString(R.string.unknown));
		}
		// A zero or negative duration also shows as unknown; otherwise TextUtil.timeFormat formats
		// it.
		if (item.getDuration() <= 0) {
			holder.time.setText(mActivity.getString(R.string.unknown));
		} else {
			holder.time.setText(TextUtil.timeFormat(item.getDuration()));
		}

		// Thumbnails are read from the video's path with image type 2 and the video default image
		// as fallback.
		ImageInfo info = new ImageInfo();
		info.width = 500;
		info.height = 500;
		info.path = item.getPath();
		info.type = 2;
		info.isAdjustSource = false;
		info.defaultImageId = R.drawable.video_default_image;
		ImageLoader.getInstance().loadImage(holder.image, info);

		final View menuView = holder.menu;
		holder.menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index = position;
				// The menu is picked when clicked, from the fromType fixed at construction.
				int[] menuItems = fromType == TYPE_RECENT ? strings2 : strings;
				mPopupWindow.showPopupWindow(menuItems, menuView, false);
				mPopupWindow.setOnItemClickListener(VideoAdapter.this);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView time;
		ImageView menu;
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
		final Video item = mList.get(index);
		switch (position) {
		case 0:
			// Play hands over the whole current list with the saved index and fromType, not just
			// the one video.
			VideoServiceUtil.startVideo(mActivity, mList, index, fromType);
			break;
		case 1:
			new DialogVideoRename(mActivity, item).showDialog();
			break;
		case 2:
			String pwd = MyApplication.mPreference.getLockPasswordValue();
			// Without a stored lock password, LockActivity opens with from_type 4 and the video as
			// an extra instead of hiding the video here.
			if (pwd == null) {
				Intent intent2 = new Intent(mActivity, LockActivity.class);
				intent2.putExtra("from_type", 4);
				intent2.putExtra("video", item);
				mActivity.startActivity(intent2);
			} else {
				String path = item.getPath();
				if (FileUtils.addHiddenFile(item)) {
					// Once the file is hidden, the player window is closed only if this path is
					// the one playing and a service instance exists; the video is then deleted
					// from the database and listeners are notified.
					if (VideoServiceUtil.isPlaying(path) && (VideoPlayService.getInstance() != null)) {
						VideoPlayService.getInstance().closeWindow();
					}
					VideoDBManager.getInstance().deleteVideo(item.getId());
					VideoManager.getInstance().notifyVideoListChanged();

					MyToast.showToast(mActivity, mActivity.getString(R.string.hide_success));
				} else {
					MyToast.showToast(mActivity, mActivity.getString(R.string.hide_error));
				}
			}
			break;
		case 3:
			new DialogDeleteVideo(mActivity, item, 0).showDialog();
			break;
		case 4:
			if (fromType == TYPE_RECENT) {
				// On recent lists, remove calls updateVideo with 0L for this video's id and then
				// notifies VideoManager.
				VideoDBManager.getInstance().updateVideo(item.getId(), 0L);
				VideoManager.getInstance().notifyVideoListChanged();
			} else {
				FileUtils.shareVideo(mActivity, item.getPath());
			}
			break;
		case 5:
			if (fromType == TYPE_RECENT) {
				FileUtils.shareVideo(mActivity, item.getPath());
			} else {
				new DialogVideoInfo(mActivity, item, 0).showDialog();
			}
			break;
		case 6:
			// Reachable only with strings2, where index 6 is video_info.
			new DialogVideoInfo(mActivity, item, 0).showDialog();
			break;
		}
	}

}
