/*
 * Runs a single 30-second countdown that reports to one listener on each tick and when it ends.
 * init must be called first; until then start and cancel do nothing. isEnable reflects only the
 * last start or cancel call, and it stays true after the countdown ends on its own.
 */
package com.prisario.videoplayer.mode;

import android.os.CountDownTimer;

public class CountTimer {

	private static CountTimer instance;

	/**
	 * 30,000 ms in total with a tick every 1,000 ms, so the listener gets about thirty ticks
	 * before onFinish.
	 */
	private static final long MILLISINFUTURE = 30 * 1000;// 30s
	private static final long COUNTDOWNINTERVAL = 1 * 1000;
	private MyCountTimer mCountTimer;
	private CountTimerListener mListener;
	private boolean isEnable = false;

	public static CountTimer getInstance() {
		if (instance == null) {
			instance = new CountTimer();
		}
		return instance;
	}

	public void init() {
		mCountTimer = new MyCountTimer(MILLISINFUTURE, COUNTDOWNINTERVAL);
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void start() {
		if (mCountTimer != null) {
			isEnable = true;
			mCountTimer.start();
		}
	}

	public void cancel() {
		if (mCountTimer != null) {
			isEnable = false;
			mCountTimer.cancel();
		}
	}

	// -----------------------------------------------------
	class MyCountTimer extends CountDownTimer {

		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The listener is read when each callback fires, so setCountTimerListener can replace
			// or clear it while the countdown runs.
			if (mListener != null) {
				mListener.onCountTimerFinish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mListener != null) {
				mListener.onCountTimerTick(millisUntilFinished);
			}
		}
	}

	// 倒计时监听
	public interface CountTimerListener {
		void onCountTimerFinish();

		void onCountTimerTick(long millisUntilFinished);
	}

	public void setCountTimerListener(CountTimerListener listener) {
		this.mListener = listener;
	}

}
