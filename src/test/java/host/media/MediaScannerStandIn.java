package host.media;

import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's media scanner. Robolectric's own shadow of MediaScannerConnection only
 * records the paths of MediaScannerConnection.scanFile and never calls back, so a caller that
 * waits for the scan waits until its timeout. Registered with @Config(shadows = ...) where a test
 * or the start runner registers MediaStoreProvider, this shadow implements nothing and so lets the
 * framework's own scanFile run: it asks the "media" provider (call "scan_file" with the path) and
 * hands the file's uri, or null for a missing file, to the callback.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {
}
