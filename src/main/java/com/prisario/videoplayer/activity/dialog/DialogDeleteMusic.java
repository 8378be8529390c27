/*
 * Confirms and carries out deletion of either a single music file or a whole music set. For a
 * single track, it deletes the file synchronously and then updates the queue, the database or the
 * hidden list. For a set, deleteMusicSet shows a progress dialog and deletes the member files on a
 * worker thread. The worker posts the files it managed to delete to handler, which runs on the
 * thread that built the dialog and does the database, service and toast work there. Callers must
 * pass a non-null set whenever music is null, and must call showDialog before a button is pressed.
 */
package com.prisario.videoplayer.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.mode.music.MusicQueue;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.util.JsonUtil;
import com.prisario.videoplayer.util.MyToast;
import com.lb.library.progress.ProgressDialogs;
import com.lb.library.dialog.DialogUtils;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

@SuppressLint("HandlerLeak")
public class DialogDeleteMusic extends LinearLayout implements View.OnClickListener {

	/**
	 * fromType selects how records are removed. TYPE_HIDE uses the hidden-music JSON instead of
	 * the database for a single track. TYPE_PLAYLIST deletes only the set record and keeps its
	 * files.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_PLAYLIST = 4;
	public static final int TYPE_HIDE = 5;

	private int fromType = 0;
	private Activity mActivity;
	private MyApplication mApp;
	private AlertDialog dialog;
	private Music music;
	private MusicSet set;

	public DialogDeleteMusic(Activity context, Music music, MusicSet set, int type) {
		super(context);
		mActivity = context;
		this.music = music;
		this.set = set;
		this.fromType = type;
		mApp = (MyApplication) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.dialog_delete, this);
		findViewById(R.id.delete_cancel).setOnClickListener(this);
		findViewById(R.id.delete_confirm).setOnClickListener(this);
		TextView message = (TextView) findViewById(R.id.delete_message);
		// A track takes priority in the message. When music is null, the set's name is used.
		message.setText(context.getString(R.string.delete_message, music != null ? music.getTitle() : set.getName()));
	}

	public MusicQueue getMusicQueue() {
		return mApp.mMusicPlayer.getMusicQueue();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.delete_confirm:
			if (music != null) {
				// Nothing in the queue, the database or the hidden list changes unless the file
				// itself was deleted first.
				if (FileUtils.deleteFile(mActivity, music.getPath())) {
					// Only the track now playing is removed from the service. Other queued copies
					// are left to the list-changed notice.
					if (music.equals(getMusicQueue().getCurrentMusic())) {
						MusicPlayService.removeMusic(mActivity, music);
					}
					if (fromType == TYPE_HIDE) {
						// Hidden tracks are stored in JSON, not in the database, so they are
						// removed there. The list is written back only when it actually held the
						// track.
						ArrayList<Music> list = JsonUtil.getMusicHideJson();
						if (list.contains(music)) {
							list.remove(music);
							JsonUtil.setMusicHideJson(list);
						}
					} else
						MusicDBManager.getInstance().deleteMusic(music.getId());
					MusicPlayService.notifyMusicListChanged(mActivity);
					MyToast.showToast(mActivity, mActivity.getString(R.string.delete_success));
				} else
					MyToast.showToast(mActivity, mActivity.getString(R.string.delete_error));
			} else {
				if (null != set) {
					// If the set is now playing, the service is switched to a placeholder set with
					// id -1 and stopped before its files disappear.
					if (set.equals(getMusicQueue().getCurrentMusicSet())) {
						MusicPlayService.changeMusic(mActivity, new MusicSet(-1, mActivity.getString(R.string.music), 0), null);
						MusicPlayService.doMusicAction(mActivity, "music_action_stop");
					}
					deleteMusicSet(set);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The file deletes run off the UI thread while the progress dialog is shown. handleMessage
	 * dismisses that dialog when the result is posted back.
	 */
	private void deleteMusicSet(final MusicSet set) {
		ProgressDialogs.show(mActivity, mActivity.getString(R.string.deleting));
		new Thread() {
			@Override
			public void run() {
				ArrayList<Music> list = MusicDBManager.getInstance().getMusicByPlaylist(set);
				// A null message object tells the handler to remove only the set record. This
				// happens for playlists and for sets with no tracks.
				if (fromType != TYPE_PLAYLIST && null != list && !list.isEmpty()) {
					// result holds only the tracks whose files were actually deleted. Example: a
					// set of 5 tracks with 3 successful deletes posts a list of 3.
					ArrayList<Music> result = new ArrayList<Music>();
					for (Music music : list) {
						if (FileUtils.deleteFile(mActivity, music.getPath())) {
							result.add(music);
						}
					}
					handler.obtainMessage(0, result).sendToTarget();
				} else {
					handler.obtainMessage(0, null).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog. This
	 * means the database and UI calls here run on that thread, not on the worker.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			DialogUtils.dismiss(mActivity);
			ArrayList<Music> list = (ArrayList<Music>) msg.obj;
			if (null == list) {
				MusicDBManager.getInstance().deleteMusicSet(set);
				MusicPlayService.notifyMusicListChanged(mActivity);
			} else {
				MusicDBManager.getInstance().deleteMusic(list);
				MusicDBManager.getInstance().deleteMusicSet(set);
				MusicPlayService.removeMusic(mActivity, list);
				MusicPlayService.notifyMusicListChanged(mActivity);
				MyToast.showToast(mActivity, mActivity.getString(R.string.dlg_delete_album_result, list.size()));
			}
		};
	};

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 2);
		builder.setView(this);
		dialog = builder.create();
		dialog.show();
	}
}
