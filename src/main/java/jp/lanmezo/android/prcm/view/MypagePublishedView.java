/*
 * Shows up to two published profile items side by side, each a TextView created hidden in the
 * constructor and kept as a child for the view's whole life. setInfo reads a ProfileApiResult,
 * sets the text of each item and shows or hides it, and recounts the visible items into the number
 * getOpendProfileCount returns. Each click handler reads the listener field when the tap happens,
 * so the listener can be set or replaced at any time.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.Log;

/**
 * The profile items a user has made public, in one row under the caption: age and sex (when the
 * demographics are published) and the Twitter screen name (when it is published). Each item reports
 * its tap to the listener; getOpendProfileCount() is the number of items shown.
 */
public class MypagePublishedView extends LinearLayout {

    /** Taps on the published items. */
    public interface OnPublishedClickListener {
        void onClickAgeSex();

        void onClickTwitter();
    }

    /**
     * Both items stay children of this layout; setInfo only changes their text and visibility.
     */
    private final TextView ageSexView;
    private final TextView twitterView;
    /**
     * May be null, in which case taps do nothing.
     */
    private OnPublishedClickListener onPublishedClickListener;
    /**
     * Reset on every setInfo call and raised once per item made visible, so it is 0, 1 or 2.
     */
    private int opendProfileCount = 0;

    public MypagePublishedView(Context context) {
        this(context, null);
    }

    public MypagePublishedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Creation order is the addView order, so the age/sex item sits left of the Twitter item.
        ageSexView = createItem(context);
        twitterView = createItem(context);
        ageSexView.setOnClickListener(v -> {
            if (onPublishedClickListener != null) onPublishedClickListener.onClickAgeSex();
        });
        twitterView.setOnClickListener(v -> {
            if (onPublishedClickListener != null) onPublishedClickListener.onClickTwitter();
        });
    }

    private TextView createItem(Context context) {
        TextView item = new TextView(context);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.setTextColor(getResources().getColor(R.color.v2_font_color));
        item.setSingleLine(true);
        item.setVisibility(GONE);
        // 10dp turned into pixels for the screen density, e.g. 20px at density 2.0; only the left
        // side is padded, which spaces the items apart.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        item.setPadding(padding, 0, 0, 0);
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return item;
    }

    public void setInfo(ProfileApiResult profile) {
        // Counted afresh on each call so a rebind with fewer published items does not keep the old
        // count.
        opendProfileCount = 0;
        boolean demographics = false;
        boolean twitter = false;
        // If reading the flags throws ApiResultReducedException, both flags stay false and both
        // items are hidden instead of the call failing.
        try {
            demographics = profile.getFlags().isDemograPublished();
            // The published flag alone is not enough: a null or empty screen name also hides the
            // item.
            twitter = profile.getFlags().isTwitterPublished() && !TextUtils.isEmpty(profile.getTwitterScreenName());
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }

        String ageSex = ageSexText(profile);
        // Published demographics with neither a positive age nor a known sex give an empty label,
        // which is hidden rather than shown blank.
        if (demographics && ageSex.length() > 0) {
            ageSexView.setText(ageSex);
            ageSexView.setVisibility(VISIBLE);
            opendProfileCount++;
        } else {
            ageSexView.setVisibility(GONE);
        }
        if (twitter) {
            twitterView.setText("@" + profile.getTwitterScreenName());
            twitterView.setVisibility(VISIBLE);
            opendProfileCount++;
        } else {
            twitterView.setVisibility(GONE);
        }
    }

    /**
     * Age and sex are each optional: age 17 with MALE gives "17歳 男性", age 0 with FEMALE gives
     * "女性", and age 0 with any other sex gives "". The space goes in only when the age precedes
     * the sex word.
     */
    private static String ageSexText(ProfileApiResult profile) {
        StringBuilder text = new StringBuilder();
        if (profile.getAge() > 0) {
            text.append(profile.getAge()).append("歳");
        }
        if (profile.getSex() == ProfileApiResult.SexType.MALE) {
            text.append(text.length() > 0 ? " " : "").append("男性");
        } else if (profile.getSex() == ProfileApiResult.SexType.FEMALE) {
            text.append(text.length() > 0 ? " " : "").append("女性");
        }
        return text.toString();
    }

    public int getOpendProfileCount() {
        return opendProfileCount;
    }

    public void setOnPublishedClickListener(OnPublishedClickListener listener) {
        this.onPublishedClickListener = listener;
    }
}
