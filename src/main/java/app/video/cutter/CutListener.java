/*
 * Callbacks a cut reports to on the main thread: progress fractions, then the output path, or null
 * on failure.
 */
package app.video.cutter;

public interface CutListener {
    void onFinished(String str);

    void onProgress(float f2);
}
