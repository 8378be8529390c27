/*
 * Builds the player notification from two custom views: a small one with play or pause, next and
 * exit, and a large one that adds previous. Both share the same four service intents from
 * buildServicePendingIntent and show the album image at different sizes. The views are put on the
 * built Notification's contentView and bigContentView fields, and tapping the body opens the
 * player screen through getPendingIntent.
 */
package com.prisario.videoplayer.mode.music;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.prisario.videoplayer.entity.Music;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * NewApi lint is silenced because newInstance only creates this class from API 18 (JELLY_BEAN_MR2)
 * upward.
 */
@SuppressLint("NewApi")
public class NotifyManagerImpl2 extends NotifyManagerInterface
{

	public NotifyManagerImpl2(Context context)
	{
		super(context);
	}

	@Override
	public Notification buildNotification(Music music, boolean isPlaying)
	{
		String title = music.getTitle();
		String artist = music.getArtist();
		// Built once and shared by both views; the small view leaves out the previous button.
		PendingIntent pendingPrevious = buildServicePendingIntent("music_action_previous");
		PendingIntent pendingPlayPause = buildServicePendingIntent("music_action_play_pause");
		PendingIntent pendingNext = buildServicePendingIntent("music_action_next");
		PendingIntent pendingStop = buildServicePendingIntent("music_action_stop");
		//初始化通知栏控制视图
		RemoteViews smallContentView = new RemoteViews(mContext.getPackageName(), R.layout.notify_layout_v18_samll);
		smallContentView.setOnClickPendingIntent(R.id.notify_play_pause, pendingPlayPause);
		smallContentView.setOnClickPendingIntent(R.id.notify_next, pendingNext);
		smallContentView.setOnClickPendingIntent(R.id.notify_exit, pendingStop);
		ImageInfo info = new ImageInfo();
		// The small view uses a 200 pixel album image and the large view a 360 pixel one, both
		// keyed by the same album id.
		info.width = 200;
		info.height = 200;
		info.path = "" + music.getAlbumId();
		info.type = 1;
		info.isAdjustSource = false;
		info.defaultImageId = R.drawable.music_default_music;
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info);
		smallContentView.setImageViewBitmap(R.id.notify_image, bitmap);
		smallContentView.setImageViewResource(R.id.notify_play_pause, isPlaying ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
		smallContentView.setTextViewText(R.id.notify_text, title);
		smallContentView.setTextViewText(R.id.notify_msg, artist);
		
		//初始化通知栏控制视图 大视图
		RemoteViews bigContentView = new RemoteViews(mContext.getPackageName(), R.layout.notify_layout_v18_large);
		bigContentView.setOnClickPendingIntent(R.id.notify_previous, pendingPrevious);
		bigContentView.setOnClickPendingIntent(R.id.notify_play_pause, pendingPlayPause);
		bigContentView.setOnClickPendingIntent(R.id.notify_next, pendingNext);
		bigContentView.setOnClickPendingIntent(R.id.notify_exit, pendingStop);
		int width = 360;
		ImageInfo info2 = new ImageInfo();
		info2.width = width;
		info2.height = width;
		info2.path = "" + music.getAlbumId();
		info2.type = 1;
		info2.isAdjustSource = false;
		info2.defaultImageId = R.drawable.music_default_music;
		Bitmap bitmap2 = ImageLoader.getInstance().loadImageSync(info2);
		bigContentView.setImageViewBitmap(R.id.notify_image, bitmap2);
		bigContentView.setImageViewResource(R.id.notify_play_pause, isPlaying ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
		// The large view puts title and artist into one text as "title-artist" and sets no
		// notify_msg.
		bigContentView.setTextViewText(R.id.notify_text, title + "-" + artist);

		Notification.Builder notificationBuilder = new Notification.Builder(mContext);
		notificationBuilder.setContentIntent(getPendingIntent());
		notificationBuilder.setSmallIcon(R.drawable.notify_icon);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setTicker(title);
		// setVisibility exists only from API 21, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		Notification notification = notificationBuilder.build();
		// Set after build on the Notification fields, so these views take the place of the
		// builder's default layout.
		notification.contentView = smallContentView;
		notification.bigContentView = bigContentView;
		// Assignment drops any flags the builder set, keeping only FLAG_ONGOING_EVENT.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

}
