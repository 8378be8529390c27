/*
 * Runs a media scan that is neither full nor forced.
 */
package app.media.sync;

public class ScanTask implements Runnable {

    @Override
    public void run() {
        MediaScanManager.getInstance().scanMedia(false, false);
    }
}
