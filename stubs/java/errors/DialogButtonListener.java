// Stand-in for the unzip helper's error (not served): a zip archive that cannot be read or extracted.
package errors;

public class DialogButtonListener extends Exception {
    public DialogButtonListener(String message, Throwable cause) {
        super(message, cause);
    }
}
