/*
 * Turns raw text that contains talk-link tags into styled, clickable text. getReplacedTalkLink
 * appends the stored text, finds each tag, attaches a click handler and the talk-link text
 * appearance, and then swaps the whole tag for "#" plus a possibly shortened title. The tracking
 * data may be set at any time before a click, because the click handler reads it only when it
 * runs.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;

public class PrcmSpannableStringBuilder extends SpannableStringBuilder {

    /**
     * Group 1 is the numeric talk ID and group 2 is the title; the lazy "+?" stops each title at
     * the first closing tag, so two tags on one line stay separate matches.
     */
    private static final String TALK_LINK_PATTERN =
            "\\{talk_url_replace\\}([0-9]+):(.+?)\\{/talk_url_replace\\}";
    /**
     * A title longer than the max is cut to the display length and "…" is added, so a 20-character
     * title shows as 16 characters plus the ellipsis.
     */
    private static final int TALK_LINK_TITLE_MAX_LENGTH = 16;
    private static final int TALK_LINK_TITLE_DISP_LENGTH = 16;

    private Context context;
    private String text;
    /**
     * While this is null, clicks open the talk but no analytics event is sent.
     */
    private AnalyticsUtils.EventTrackData eventTrackData = null;

    public PrcmSpannableStringBuilder(Context context, String text) {
        super();
        this.context = context;
        this.text = text;
    }

    public PrcmSpannableStringBuilder getReplacedTalkLink() {

        PrcmActivityLauncher launcher = new PrcmActivityLauncher(context);
        append(text);

        Pattern p =Pattern.compile(TALK_LINK_PATTERN);
        Matcher m = p.matcher(text);

        // This equals the length of the untouched text, since nothing has been replaced yet; each
        // shift below is measured against it.
        int base_length = length(); // generate Base String Length.
        // Running difference between the original length and the current length, in characters;
        // positive means earlier replacements shrank the builder.
        int replace_length = 0;

        while (m.find()) {
            // The group holds only digits, but a digit run too long for a long makes parseLong
            // throw NumberFormatException.
            final long talkId = Long.parseLong(m.group(1));
            String talkTitle = m.group(2);

            int start=m.start();
            int end=m.end();

            // The matcher walks the original string, so its offsets must be moved onto the edited
            // builder: a 45-character tag for ID 12 with title "Hello" becomes "#Hello" (6
            // characters), leaving replace_length at 39, so a later match at original offset 50
            // maps to 11.
            if (replace_length > 0) {
                // 前回置換処理にてTalkIDが1.TalkID2のように置換されている場合
                // 次の置換処理では置換前の文字列の位置ずれがあるのでそれを差し引いている。
                start = m.start() - replace_length;
                end = m.end() - replace_length;
            } else if (replace_length < 0) {
                // 前回置換処理にてTalkIDが1,623のようになっている場合の対応。
                start = m.start() + replace_length;
                end=m.end() + replace_length;
            }


            // talkId is final and captured for each match, so each span opens its own talk.
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (eventTrackData != null) {
                        eventTrackData.setAction("click_talk_url");
                        eventTrackData.setValue(talkId);
                        AnalyticsUtils.getInstance().trackEvent(eventTrackData);
                    }
                    context.startActivity(
                            launcher.showTalkDetailActivityIntent(talkId));
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(
                    new TextAppearanceSpan(context, R.style.talkLinkTextAppearance),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            if (talkTitle.length() > TALK_LINK_TITLE_MAX_LENGTH) {
                talkTitle = talkTitle.substring(0, TALK_LINK_TITLE_DISP_LENGTH).concat("\u2026");
            }

            replace(start, end, "#".concat(talkTitle));

            // This is recomputed from the total length and is not added up per match, so it always
            // holds the combined effect of every replacement so far.
            replace_length = base_length - length();
        }

        return this;
    }

    public void setEventTrackData(AnalyticsUtils.EventTrackData eventTrackData) {
        this.eventTrackData = eventTrackData;
    }

}
