/*
 * Common contract that lets the search list match and display media items and media sets alike.
 */
package app.search;

public interface SearchItem {
    boolean matches(String query);

    boolean isMediaItem();

    String getDescription();

    String getName();
}
