package com.prisario.appwall;

import android.content.Context;

/**
 * Stand-in for the app wall's count-change receiver: the count never changes, so it listens to
 * nothing.
 */
public class AppWallReceiver {

    public interface OnNumChangeListener {
        void onNumChanged(String totalNum);
    }

    public AppWallReceiver(OnNumChangeListener listener) {
    }

    public void register(Context context) {
    }

    public void unRegister(Context context) {
    }
}
