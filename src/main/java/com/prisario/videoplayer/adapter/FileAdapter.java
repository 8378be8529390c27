/*
 * Binds a list of FileItem entries to rows of a list widget. getView reuses recycled rows through
 * a ViewHolder kept in each row's tag, then fills the row from the entry's file. Directories get a
 * folder icon, a next arrow and a count line. Files get their formatted size and, when a type is
 * known, a thumbnail request to ImageLoader. refreshData swaps in a new list and tells observers
 * to redraw.
 */
package com.prisario.videoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.videoplayer.mode.file.FileItem;
import com.prisario.videoplayer.util.TextUtil;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class FileAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied: refreshData replaces it, and a null list counts as zero rows.
	 */
	private List<FileItem> mList;

	public FileAdapter(Context context, List<FileItem> list) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
	}

	public void refreshData(List<FileItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public FileItem getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row gets a new ViewHolder; recycled rows carry theirs in the
		// view tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_file_manager_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.file_item_title);
			holder.desc = (TextView) convertView.findViewById(R.id.file_item_desc);
			holder.next = (ImageView) convertView.findViewById(R.id.file_item_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileItem ent = mList.get(position);
		holder.title.setText(ent.file.getName());
		// Directories show the next arrow and the folder icon, with ent.count formatted into the
		// item message string; files hide the arrow and show their size through
		// TextUtil.convertStorage.
		if (ent.file.isDirectory()) {
			holder.next.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.folder_icon);
			holder.desc.setText(mContext.getString(R.string.file_item_message, ent.count));
		} else {
			holder.next.setVisibility(View.GONE);
			holder.desc.setText(TextUtil.convertStorage(ent.size));
			if (ent.type != null) {
				ImageInfo info = new ImageInfo();
				// fileType 1 falls back to the music default image and fileType 2 to the video
				// default; both ask for a 200x200 thumbnail read from the file's path.
				if(ent.type.fileType == 1) {
					info.width = 200;
					info.height = 200;
					info.path = ent.file.getPath();
					info.type = ent.type.fileType;
					info.isAdjustSource = false;
					info.defaultImageId = R.drawable.music_default_music;
				} else if(ent.type.fileType == 2) {
					info.width = 200;
					info.height = 200;
					info.path = ent.file.getPath();
					info.type = ent.type.fileType;
					info.isAdjustSource = false;
					info.defaultImageId = R.drawable.video_default_icon;
				}
				ImageLoader.getInstance().loadImage(holder.icon, info);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
		ImageView next;
	}
}
