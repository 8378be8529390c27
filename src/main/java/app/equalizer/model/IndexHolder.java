/*
 * Holds an int index given at construction and returns it from getValue; the field has package
 * access.
 */
package app.equalizer.model;

public class IndexHolder {
  int value;

  public IndexHolder(int index) {
    this.value = index;
  }

  public int getValue() {
    return value;
  }
}
