/*
 * Declares a class with no fields or methods.
 */
package app.wrap.item;

public class EmptyHolder {
}
