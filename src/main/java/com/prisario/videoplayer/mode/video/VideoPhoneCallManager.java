/*
 * Pauses video playback when a phone call rings or is answered. startListener registers a listener
 * with the telephony service. That listener pauses through VideoServiceUtil once per call, using a
 * flag it resets when the line goes idle.
 */
package com.prisario.videoplayer.mode.video;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.util.VideoServiceUtil;

public class VideoPhoneCallManager {

	private MyApplication mApp;
	private VideoPhoneStateListener mCallListener;

	public VideoPhoneCallManager(MyApplication app) {
		this.mApp = app;
	}

	public void startListener() {
		mCallListener = new VideoPhoneStateListener();
		TelephonyManager mTelManager = (TelephonyManager) mApp
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is also held by this manager; each call registers another one with
		// its own state.
		mTelManager.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private class VideoPhoneStateListener extends PhoneStateListener {
		private boolean isPlaying = false;
		private boolean isRinging = false;

		// Phone call state
		@Override
		public void onCallStateChanged(final int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // Idle空闲
				Log.i("changle-tmanager", "2");
				// Clearing the flag lets the next call pause playback again.
				isRinging = false;
				break;

			case TelephonyManager.CALL_STATE_RINGING: // Ringing响铃
			case TelephonyManager.CALL_STATE_OFFHOOK: // offhook接听

				Log.i("changle-tmanager", "1");
				// Example: RINGING pauses and sets the flag, a following OFFHOOK sees it set and
				// does nothing, and IDLE clears it.
				if (!isRinging) {

					VideoServiceUtil.pause();

					isRinging = true;
				}
				break;
			}
		}
	}

}
