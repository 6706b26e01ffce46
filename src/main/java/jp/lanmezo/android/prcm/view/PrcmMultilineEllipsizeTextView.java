/*
 * Cuts text to a line limit after layout and appends a replacement marker, by default "…". The
 * limit comes from setLines, setMaxLines, the lines or maxLines XML attributes, or the int
 * constructor, and a custom styleable supplies the marker. A global-layout listener, added on
 * attach and removed on detach, checks each layout, cuts the text, calls setText and reports both
 * the shortened and the original text to an optional OnEllipsizeTextListener.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.R;

public class PrcmMultilineEllipsizeTextView extends AppCompatTextView  {
    /**
     * A value of -1, or anything below 1, disables truncation; setLines and setMaxLines both write
     * here.
     */
    private int maxLines = -1;
    private String ellipsizeReplaceText = "…";
    private OnEllipsizeTextListener ellipsizeTextListener;
    private OnGlobalLayoutListener globalLayoutListener;

    /**
     * True only when the string is exactly one ASCII character. It decides how much room a
     * non-ASCII marker needs.
     */
    private boolean isAnASCII(String str) {
        Pattern pattern = Pattern.compile("^[\\p{ASCII}]$");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    public class ViewTreeObserverOnGlobalLayoutListener implements OnGlobalLayoutListener {
        private ViewTreeObserverOnGlobalLayoutListener() {}

        @Override
        public void onGlobalLayout() {
            if (maxLines > 0 && getLineCount() > maxLines) {
                // Character index just past the last allowed line, which is the cut point before
                // adjustments.
                int lineEndIndex = getLayout().getLineEnd(maxLines - 1);

                CharSequence text = getText();
                text = text.subSequence(0, lineEndIndex);

                // When the kept text already ends with the marker, the marker is stripped from the
                // copy used in the character comparison below.
                int startIndex = lineEndIndex - ellipsizeReplaceText.length();
                if (startIndex >= 0) {
                    String startText = text.subSequence(startIndex, lineEndIndex).toString();
                    if (ellipsizeReplaceText.equals(startText)) {
                        text = text.subSequence(0, startIndex);
                    }
                }
                CharSequence original = getText();

                // A line ending in a newline only loses that newline. For example, "abc\ndef\nghi"
                // with 2 lines cuts at index 8, backs up to 7 and shows "abc\ndef…".
                if (lineEndIndex > 0 && original.charAt(lineEndIndex - 1) == '\n') {
                    lineEndIndex--;
                } else {
                    // Otherwise one character is removed per marker character, or two when an
                    // ASCII text character meets a non-ASCII marker character. For example, with
                    // the default marker and a last visible 'e', a cut at 20 moves to 18.
                    for (int i = ellipsizeReplaceText.length() - 1; i >= 0; i--) {
                        final int textIndex = text.length() - (ellipsizeReplaceText.length() - i);
                        if (textIndex < 0) break;
                        char tC = text.charAt(textIndex);
                        char eC = ellipsizeReplaceText.charAt(i);
                        if (isAnASCII(String.valueOf(tC)) && !isAnASCII(String.valueOf(eC)) ) {
                            lineEndIndex -= 2;
                        } else {
                            lineEndIndex--;
                        }
                    }
                }

                // If the cut point is 0 or less, or not inside the text, the marker is appended to
                // the whole original.
                String newMessage = (original.length() > lineEndIndex && lineEndIndex > 0 ? original.subSequence(0, lineEndIndex) : original) + ellipsizeReplaceText;
                PrcmMultilineEllipsizeTextView.this.setText(newMessage);

                if (ellipsizeTextListener != null) {
                    ellipsizeTextListener.OnEllipsizeText(PrcmMultilineEllipsizeTextView.this, newMessage, original);
                }
            }
        }
    }

    public interface OnEllipsizeTextListener {
        public void OnEllipsizeText(PrcmMultilineEllipsizeTextView v, CharSequence replaceText, CharSequence originalText);
    }
    
    /**
     * Sets the limit directly; the single-Context constructor leaves it at -1.
     */
    public PrcmMultilineEllipsizeTextView(Context context, int maxLines) {
        super(context);
        this.setMaxLines(maxLines);
    }
    public PrcmMultilineEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(attrs, 0);
    }
    public PrcmMultilineEllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize(attrs, defStyle);
    }
    public PrcmMultilineEllipsizeTextView(Context context) {
        super(context);
    }
    private void initialize(AttributeSet attrs, int defStyle) {
        // lines takes precedence over maxLines; -1 marks an absent attribute.
        int lines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "lines", -1);
        if (lines != -1) {
            this.setMaxLines(lines);
        } else {
            int maxLinesVal = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", -1);
            if (maxLinesVal != -1) {
                this.setMaxLines(maxLinesVal);
            }
        }

        // The marker is replaced only when the styleable provides one, and the TypedArray is
        // recycled afterwards.
        TypedArray styledAttrs = this.getContext().obtainStyledAttributes(attrs, R.styleable.PrcmMultilineEllipsizeTextView, defStyle, 0);
        final String replaceText = styledAttrs.getString(R.styleable.PrcmMultilineEllipsizeTextView_ellipsizeReplaceText);

        if (replaceText != null) {
            this.setEllipsizeReplaceText(replaceText);
        }
        styledAttrs.recycle();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh listener is registered on each attach and kept, so onDetachedFromWindow can
        // remove that same instance.
        ViewTreeObserver observer = this.getViewTreeObserver();
        OnGlobalLayoutListener viewTreeObserverOnGlobalLayoutListener = new ViewTreeObserverOnGlobalLayoutListener();
        observer.addOnGlobalLayoutListener(viewTreeObserverOnGlobalLayoutListener);
        globalLayoutListener = viewTreeObserverOnGlobalLayoutListener;
    }
    @Override
    protected void onDetachedFromWindow() {
        if (globalLayoutListener != null) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        super.onDetachedFromWindow();
    }
    public void setEllipsizeReplaceText(String text) {
        this.ellipsizeReplaceText = text;
    }
    public void setEllipsizeTextListener(OnEllipsizeTextListener listener) {
        this.ellipsizeTextListener = listener;
    }
    @Override
    public void setLines(int lines) {
        // Records the limit before delegating, so the layout listener uses the same value as the
        // TextView.
        this.maxLines = lines;
        super.setLines(lines);
    }
    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }
}
