package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows plain text given to it as HTML (the notification messages carry markup such
 * as bold names and links): the text is converted with Html.fromHtml and its links can be tapped.
 * Text that already has spans is shown as it is.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && !(text instanceof Spanned)) {
            text = Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY);
            if (getMovementMethod() == null) setMovementMethod(LinkMovementMethod.getInstance());
        }
        super.setText(text, type);
    }
}
