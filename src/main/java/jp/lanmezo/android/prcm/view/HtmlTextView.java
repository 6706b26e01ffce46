package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows plain text given to it as HTML (the notification messages carry markup such
 * as bold names): the text is converted with Html.fromHtml. Text that already has spans is shown as
 * it is. Taps are left to the row that holds it.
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
            // line breaks of the plain text are kept
            String html = text.toString().replace("\n", "<br>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                text = Html.fromHtml(html);
            }
        }
        super.setText(text, type);
    }
}
