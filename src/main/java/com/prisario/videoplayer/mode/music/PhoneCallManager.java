/*
 * Pauses music when a phone call starts and resumes it when the call ends, but only if it had been
 * playing. startListener registers a call-state listener with the telephony service, and the
 * listener sends pause and start actions through MusicPlayService.doMusicAction. The listener
 * holds its own state across callbacks, so only one instance should be registered at a time.
 */
package com.prisario.videoplayer.mode.music;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.service.MusicPlayService;
import com.lb.library.Logger;

/**
 * 电话管理器
 * 
 */
public class PhoneCallManager
{
	private MyApplication mApp;
	private MusicPhoneStateListener mCallListener;

	public PhoneCallManager(MyApplication mApp)
	{
		this.mApp = mApp;
	}

	public void startListener()
	{
		// Held here too, since the telephony service keeps the listener only weakly.
		mCallListener = new MusicPhoneStateListener();
		TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	// 电话状态监听器
	private class MusicPhoneStateListener extends PhoneStateListener
	{
		/**
		 * Records whether music was playing when the call began, so hanging up resumes only in
		 * that case.
		 */
		private boolean isPlaying = false;
		/**
		 * Ringing and off-hook both arrive during one call; this flag makes only the first of them
		 * check and pause.
		 */
		private boolean isRinging = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if (!isRinging)
				{
					if (mApp.mMusicPlayer.isPlaying())
					{
						isPlaying = true;
						Logger.e("PhoneCallManager", "电话来了，暂停");
						MusicPlayService.doMusicAction(mApp, "music_action_pause");
					} else
					{
						isPlaying = false;
					}
					isRinging = true;
				}
				break;
			// Hang-up clears the ringing flag so the next call is handled afresh.
			case TelephonyManager.CALL_STATE_IDLE: // 挂断
				isRinging = false;
				if (isPlaying)
				{
					MusicPlayService.doMusicAction(mApp, "music_action_start");
				}
				break;
			}
		}
	}

}
