/*
 * Receives an UpdateFlag whose hasNewVersion returns what setEnabled stored.
 */
package app.update;

public interface FlagListener {
    void onFlag(UpdateFlag flag);
}
