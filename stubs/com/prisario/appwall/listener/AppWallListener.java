package com.prisario.appwall.listener;

/**
 * Stand-in for the app wall's listener: the type AdvConfig and RequestSettings hold.
 */
public interface AppWallListener {
}
