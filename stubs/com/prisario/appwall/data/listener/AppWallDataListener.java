package com.prisario.appwall.data.listener;

/**
 * Stand-in for the app wall's data listener: told when the gift data changes, which never happens
 * here.
 */
public interface AppWallDataListener {

    void onDataChanged();
}
