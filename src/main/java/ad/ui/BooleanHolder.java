/*
 * Two Boolean flags, loaded and dismissed, both start as FALSE.
 */
package ad.ui;

public final class BooleanHolder {
    public Boolean loaded;
    public Boolean dismissed;

    public BooleanHolder() {
        super();
        this.dismissed = loaded = Boolean.FALSE;
    }
}
