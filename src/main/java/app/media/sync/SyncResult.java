package app.media.sync;

/**
 * Counts from one pass over the device's media: rows read, rows left out by the exclusion
 * settings, and rows added to or updated in the library.
 */
public class SyncResult {
    public int totalCount;
    public int audioCount;
    public int excludedCount;
    public int excludedAudioCount;
    public int addedCount;
    public int updatedCount;
}
