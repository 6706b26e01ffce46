/*
 * Unsupported-operation error with a fixed message about overriding getFooterView.
 */
package app.text;

public final class MissingFooterViewException extends UnsupportedOperationException {
    public MissingFooterViewException() {
        super("getFooterView must was overrided.");
    }
}
