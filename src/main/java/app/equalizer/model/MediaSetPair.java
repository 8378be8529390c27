/*
 * Holds two MediaSet references passed to the constructor and returns them through getFirst and
 * getSecond; no setter changes them afterwards.
 */
package app.equalizer.model;

import com.prisario.mediaplayer.entity.MediaSet;

public class MediaSetPair {
  private MediaSet first;
  private MediaSet second;

  public MediaSetPair(MediaSet first, MediaSet second) {
    this.first = first;
    this.second = second;
  }

  public MediaSet getSecond() {
    return second;
  }

  public MediaSet getFirst() {
    return first;
  }
}
