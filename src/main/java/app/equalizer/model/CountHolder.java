/*
 * Class whose only constructor takes an int count; it declares no fields or methods.
 */
package app.equalizer.model;

public class CountHolder {
  public CountHolder(int count) {}
}
