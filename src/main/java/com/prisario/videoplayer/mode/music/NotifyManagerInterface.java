/*
 * Base for the player notification builders: newInstance picks the single-view or two-view variant
 * by API level, and subclasses only implement buildNotification. The shared helpers make
 * PendingIntents that send playback actions to MusicPlayService and that open MusicPlayActivity
 * when the notification is tapped. clearNotification removes the notification by the fixed ID, so
 * code that posts it has to use that ID too.
 */
package com.prisario.videoplayer.mode.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prisario.videoplayer.activity.MusicPlayActivity;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.service.MusicPlayService;

/**
 * 通知栏管理接口
 * 
 */
public abstract class NotifyManagerInterface
{
	public static final int ID = 123321457;
	protected NotificationManager manager;
	protected Context mContext;

	public static NotifyManagerInterface newInstance(Context context)
	{
		// JELLY_BEAN_MR2 is API 18; older devices get the single custom view.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? new NotifyManagerImpl1(context) : new NotifyManagerImpl2(context);
	}

	protected NotifyManagerInterface(Context context)
	{
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = context;
	}

	public NotificationManager getNotificationManager()
	{
		return manager;
	}

	/**
	 * Sends action to MusicPlayService with music_action_data set to 1. The request code comes
	 * from the millisecond clock cast to int, and FLAG_ONE_SHOT lets each PendingIntent be sent
	 * only once, so a button fires again only after the notification is rebuilt.
	 */
	protected PendingIntent buildServicePendingIntent(String action)
	{
		Intent intent = new Intent(mContext, MusicPlayService.class);
		intent.setAction(action);
		intent.putExtra("music_action_data", 1);
		// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, HONEYCOMB_MR1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		PendingIntent pendingIntent = PendingIntent.getService(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
		return pendingIntent;
	}

	public abstract Notification buildNotification(Music music, boolean isPlaying);

	/**
	 * CLEAR_TOP finishes activities above an existing MusicPlayActivity instead of stacking a new
	 * one; FLAG_UPDATE_CURRENT refreshes a matching PendingIntent's extras.
	 */
	protected PendingIntent getPendingIntent()
	{
		Intent intent = new Intent(mContext, MusicPlayActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		} else
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
	
	public void clearNotification() {
		manager.cancel(ID);
	}

}
