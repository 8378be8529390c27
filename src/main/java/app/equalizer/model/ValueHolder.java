/*
 * Holds an int given at construction and returns it from getValue; the constructor replaces the
 * field's 0 initializer.
 */
package app.equalizer.model;

public class ValueHolder {
  private int value = 0;

  public ValueHolder(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
