/*
 * Builds the player notification with one custom view holding the album image, title, artist and
 * buttons for previous, play or pause, next and exit. Each button sends a service action through
 * buildServicePendingIntent from the base class, and tapping the body opens the player screen
 * through getPendingIntent. newInstance picks this variant only below API 18.
 */
package com.prisario.videoplayer.mode.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prisario.videoplayer.entity.Music;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import video.player.mediaplayer.hdvideoplayer.R;

public class NotifyManagerImpl1 extends NotifyManagerInterface
{

	public NotifyManagerImpl1(Context context)
	{
		super(context);
	}

	@Override
	public Notification buildNotification(Music music, boolean isPlaying)
	{
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
		String title = music.getTitle();
		String artist = music.getArtist();
		// The album image is requested as a 360 by 360 bitmap keyed by the album id as text, with
		// music_default_music as the fallback image.
		int width = 360;
		ImageInfo info = new ImageInfo();
		info.width = width;
		info.height = width;
		info.path = "" + music.getAlbumId();
		info.type = 1;
		info.isAdjustSource = false;
		info.defaultImageId = R.drawable.music_default_music;
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info);
		RemoteViews mViews = new RemoteViews(mContext.getPackageName(), R.layout.notify_layout);

		PendingIntent pendingPrevious = buildServicePendingIntent("music_action_previous");
		mViews.setOnClickPendingIntent(R.id.notify_previous, pendingPrevious);

		PendingIntent pendingPlayPause = buildServicePendingIntent("music_action_play_pause");
		mViews.setOnClickPendingIntent(R.id.notify_play_pause, pendingPlayPause);

		PendingIntent pendingNext = buildServicePendingIntent("music_action_next");
		mViews.setOnClickPendingIntent(R.id.notify_next, pendingNext);

		PendingIntent pendingStop = buildServicePendingIntent("music_action_stop");
		mViews.setOnClickPendingIntent(R.id.notify_exit, pendingStop);

		mViews.setImageViewBitmap(R.id.notify_image, bitmap);
		// The icon shows the action the button will take: pause while playing, play otherwise.
		mViews.setImageViewResource(R.id.notify_play_pause, isPlaying ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
		mViews.setTextViewText(R.id.notify_text, title);
		mViews.setTextViewText(R.id.notify_msg, artist);

		// setContent installs the custom view as the whole notification; setOngoing keeps it from
		// being swiped away.
		mBuilder.setContent(mViews).setContentIntent(getPendingIntent()).setWhen(System.currentTimeMillis()).setTicker(title).setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(true).setSmallIcon(R.drawable.notify_icon);

		Notification notify = mBuilder.build();
		// Plain assignment replaces every flag the builder set, leaving only FLAG_ONGOING_EVENT.
		notify.flags = Notification.FLAG_ONGOING_EVENT;
		return notify;
	}

}
