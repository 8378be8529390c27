package app.equalizer.model;

/**
 * Dispatched to the player's listeners when the lyric text size or colour changes, so lyric views
 * read the new style.
 */
public class LyricStyleChangedEvent {
}
