/*
 * Holds the current play-order mode as an index from 0 to 3 and maps it to an icon, a name string
 * and a mode number. The index starts from the stored preference. Each change through next,
 * setNextMode or setCurrentMode is written back to that preference, so the choice persists. next
 * and setNextMode both step through the four modes and wrap from 3 back to 0.
 */
package com.prisario.videoplayer.mode.music;

import android.content.Context;

import com.prisario.videoplayer.activity.base.MyApplication;

import video.player.mediaplayer.hdvideoplayer.R;

public class MusicMode {
  public static final int MODE_LIST = 1;
  
  public static final int MODE_LIST_CYCLE = 2;
  
  public static final int MODE_RANDOM = 3;
  
  public static final int MODE_SINGLE_CYCLE = 0;
  
  /**
   * The icon, name and queue arrays are all indexed by mCurrentMode, so their order must match the
   * MODE_ constants: 0 single cycle, 1 list, 2 list cycle, 3 random.
   */
  private static final int[] MODE_ICON_ID = new int[] { 
      R.drawable.mode_single_cycle, R.drawable.mode_list, R.drawable.mode_list_cycle, R.drawable.mode_random };
  private static final int[] MODE_ICON_WHITE_ID = new int[] { 
      R.drawable.mode_single_cycle, R.drawable.mode_list, R.drawable.mode_list_cycle, R.drawable.mode_random };
  
  private static final int[] MODE_NAME_ID = new int[] { 
      R.string.play_mode_0, R.string.play_mode_1, R.string.play_mode_2, R.string.play_mode_3 };
  
  /**
   * An identity mapping, so getCurrentMode returns the index itself; index 2, for example, gives
   * MODE_LIST_CYCLE.
   */
  private static final int[] MODE_QUEUE = new int[] { 0, 1, 2, 3 };
  
  /**
   * Any value outside 0 to 3 makes the getters throw ArrayIndexOutOfBoundsException.
   */
  private int mCurrentMode = 0;
  
  public MusicMode(Context context) {
    this.mCurrentMode = MyApplication.mPreference.getPlayModeValue();
  }
  
  public int getCurrentMode() {
    return MODE_QUEUE[this.mCurrentMode];
  }
  
  public int getCurrentModeIcon() {
    return MODE_ICON_ID[this.mCurrentMode];
  }
  
  public int getCurrentModeName() {
    return MODE_NAME_ID[this.mCurrentMode];
  }
  
  public int getCurrentModeWhiteIcon() {
    return MODE_ICON_WHITE_ID[this.mCurrentMode];
  }
  
  public boolean isRandom() {
    boolean bool;
    // 3 is MODE_RANDOM.
    if (this.mCurrentMode == 3) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public void next() {
    // Wraps at the queue length: from 3, nextMode is 4, which exceeds 3, so mode becomes 0.
    int nextMode = this.mCurrentMode + 1;
    int mode = nextMode;
    if (nextMode > MODE_QUEUE.length - 1)
      mode = 0; 
    this.mCurrentMode = mode;
    MyApplication.mPreference.setPlayModeValue(mode);
  }
  
  public void setCurrentMode(int mode) {
    // Stored and persisted without a range check, so callers must pass a value from 0 to 3.
    this.mCurrentMode = mode;
    MyApplication.mPreference.setPlayModeValue(mode);
  }
  
  public void setNextMode() {
    // Same cycle as next, with the upper bound 3 written out.
    this.mCurrentMode++;
    if (this.mCurrentMode > 3)
      this.mCurrentMode = 0; 
    MyApplication.mPreference.setPlayModeValue(this.mCurrentMode);
  }
}
