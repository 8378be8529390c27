/*
 * Class whose only constructor takes an int; it declares no fields or methods.
 */
package app.equalizer.model;

public class Offset {
  public Offset(int v) {}
}
