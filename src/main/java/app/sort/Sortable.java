/*
 * Requires each sorter to report a string key naming its ordering.
 */
package app.sort;

public interface Sortable<T> {
    String getSortKey();
}
