/*
 * One mutable boolean, false by default, stored by setEnabled and returned by hasNewVersion.
 */
package app.update;

public class UpdateFlag {

    private boolean enabled;

    public boolean hasNewVersion() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
