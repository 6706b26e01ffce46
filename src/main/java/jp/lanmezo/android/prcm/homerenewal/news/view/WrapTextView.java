package jp.lanmezo.android.prcm.homerenewal.news.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for news titles that may break a line between any two characters, so a long Latin word
 * or URL in a Japanese title does not leave a ragged gap at the end of the line: plain text gets a
 * zero-width space between its characters.
 */
public class WrapTextView extends TextView {

    private static final char BREAK_OPPORTUNITY = '\u200B';

    public WrapTextView(Context context) {
        super(context);
    }

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && !(text instanceof Spanned) && text.length() > 1) {
            StringBuilder wrapped = new StringBuilder(text.length() * 2);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                wrapped.append(c);
                if (i + 1 < text.length() && !Character.isHighSurrogate(c) && c != BREAK_OPPORTUNITY) {
                    wrapped.append(BREAK_OPPORTUNITY);
                }
            }
            text = wrapped;
        }
        super.setText(text, type);
    }
}
