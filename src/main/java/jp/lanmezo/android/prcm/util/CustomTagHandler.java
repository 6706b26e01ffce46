/*
 * Html.fromHtml hands every tag it does not know to handleTag as an opening and a closing event;
 * an opening tag leaves a zero-length marker object at the current end of the text, and the
 * matching closing tag finds that marker, removes it and lays the real span over the text written
 * since. List tags also break the line through newLine, so each item starts on its own line.
 */
package jp.lanmezo.android.prcm.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Html.TagHandler for the tags the server's description text uses that Html.fromHtml leaves out:
 * list items (ul/ol/li) become bulleted lines, strike/s/del become struck-through text.
 */
public class CustomTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Locale.ROOT keeps the match the same whatever the device's default locale is.
        final String name = tag.toLowerCase(java.util.Locale.ROOT);
        if (name.equals("ul") || name.equals("ol")) {
            newLine(output);
        } else if (name.equals("li")) {
            if (opening) {
                newLine(output);
                start(output, new BulletMark());
            } else {
                // The line is ended before end runs, so the bullet span covers the item's text and
                // its line break.
                newLine(output);
                end(output, BulletMark.class, new BulletSpan(10));
            }
        } else if (name.equals("strike") || name.equals("s") || name.equals("del")) {
            if (opening) {
                start(output, new StrikeMark());
            } else {
                end(output, StrikeMark.class, new StrikethroughSpan());
            }
        }
    }

    private static void newLine(Editable output) {
        // A break is added only after text that does not already end in one, so nested or adjacent
        // list tags give no blank lines and nothing is added at the very start.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void start(Editable output, Object mark) {
        final int len = output.length();
        // A zero-length SPAN_MARK_MARK span stays at its offset while text is appended after it,
        // so it keeps where the tag opened.
        output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, Class<?> kind, Object span) {
        final Object[] marks = output.getSpans(0, output.length(), kind);
        // A closing tag with no open marker of its kind is ignored.
        if (marks.length == 0) {
            return;
        }
        final Object mark = marks[marks.length - 1];
        final int where = output.getSpanStart(mark);
        output.removeSpan(mark);
        // An element with no text gets no span, though its marker is still removed.
        if (where != output.length()) {
            output.setSpan(span, where, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class BulletMark {
    }

    private static class StrikeMark {
    }
}
