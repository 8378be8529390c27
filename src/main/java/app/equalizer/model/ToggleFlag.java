/*
 * Class whose only constructor takes a boolean; it declares no fields or methods.
 */
package app.equalizer.model;

public class ToggleFlag {
  public ToggleFlag(boolean v) {}
}
