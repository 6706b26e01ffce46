/*
 * Lays out one clickable TextView per tag in a wrapping horizontal layout and keeps an on/off flag
 * for each tag view's id. addTags skips tags with an empty keyword and stores the result, and
 * changeColorOn and changeColorOff read that result for tag types. Those two methods restyle a tag
 * and record its new flag. A click reports the tag's current flag to the listener, which decides
 * whether to call changeColorOn or changeColorOff. Because the listener is read when a tag is
 * clicked, it has to be set before tags are tapped.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.ListTagsResult;

@SuppressLint("UseSparseArrays")
public class PostPictureTagsLayout extends HorizonalWrapLayout {

    private OnItemClickListener tagClickListener;
    /**
     * Keyed by generated view id; addTag stores false, and the changeColor methods set it to true
     * or false.
     */
    private HashMap<Integer, Boolean> tagFlags;
    private ListTagsResult mListTagsResult;

    public PostPictureTagsLayout(Context context) {
        super(context);
        tagFlags = new HashMap<>();
    }

    public PostPictureTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagFlags = new HashMap<>();
    }

    public void addTags(ListTagsResult result) {

        final int count = result.getTagInfoCount();
        for (int i = 0; i < count; i++) {
            if (!TextUtils.isEmpty(result.getTagInfo(i).keyword)) {
                this.addTag(result.getTagInfo(i));
            }
        }
        // Stored after the tags are added; the changeColor methods read its types to pick the
        // highlighted or normal style.
        this.mListTagsResult = result;
    }

    public void addTag(ListTagsResult.TagInfo tagInfo) {

        int padding = 0;

        // Multiplies the dp-style constants below into pixels; for example, with a factor of 2.0
        // the 8 of padding becomes 16.
        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        TextView tv = new TextView(getContext());
        // A unique id is needed because both tagFlags and findViewById in the changeColor methods
        // look the tag up by it.
        tv.setId(PrcmActivityV2.generateViewId());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Normal tags keep the normal typeface; all others are drawn bold.
        tv.setTypeface(tv.getTypeface(), tagInfo.isNormal() ? Typeface.NORMAL : Typeface.BOLD);

        // storing keyword
        tv.setText(tagInfo.keyword);

        // padding (8dp).
        padding = (int) (8 * relativeDensity);
        tv.setPadding(padding, 0, padding, 0);


        // Keeps the TagInfo on the view so that the changeColor methods can recover it from the id
        // alone.
        tv.setTag(tagInfo);

        tv.setClickable(true);

        // add Click Listener
        tv.setOnClickListener(new TagOnClickListener());


        // add flags setting: default->false
        tagFlags.put(tv.getId(), false);

        // add view to tagsLayout
        addView(tv, generateDefaultLayoutParams());
    }

    /**
     * Gives each tag a wrap-content width, a fixed height of 31 scaled, and right and bottom
     * margins of 8 scaled; with a factor of 1.5 that is a height of 46 (46.5 truncated) and
     * margins of 12.
     */
    @Override
    public LayoutParams generateDefaultLayoutParams() {
        LayoutParams layeoutParams = null;

        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        layeoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (31 * relativeDensity));
        layeoutParams.rightMargin = layeoutParams.bottomMargin = (int) (8 * relativeDensity);

        return layeoutParams;
    }

    private boolean isColorOn(int tagId) {
        // Returns the stored flag for a tag id, unboxed from the map.
        return tagFlags.get(tagId);
    }

    /**
     * Switches a tag on with fixed white text and the on-border drawable; the text size of 11
     * replaces the 14 set in addTag.
     */
    public void changeColorOn(int tagId) {

        // tagId must belong to a child of this layout, such as the v.getId() passed in a click
        // callback.
        TextView tv = (TextView) findViewById(tagId);
        ListTagsResult.TagInfo tagInfo = (ListTagsResult.TagInfo) tv.getTag();

        if (null == tagInfo) {
            return;
        }

        ListTagsResult.Types.Type type = null;

        if (tagInfo.isHighlight()) {
            type = mListTagsResult.types.highlighted;
        } else {
            type = mListTagsResult.types.normal;
        }

        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        tv.setBackgroundResource(R.drawable.talk_create_tag_border_on);
        tagFlags.put(tagId, true);
    }

    /**
     * Switches a tag off using the default colors of its highlighted or normal type, drawn as a
     * rectangle with a 1 px stroke and a corner radius of 5 scaled.
     */
    public void changeColorOff(int tagId) {

        TextView tv = (TextView) findViewById(tagId);
        ListTagsResult.TagInfo tagInfo = (ListTagsResult.TagInfo) tv.getTag();

        if (null == tagInfo) {
            return;
        }

        ListTagsResult.Types.Type type = null;

        if (tagInfo.isHighlight()) {
            type = mListTagsResult.types.highlighted;
        } else {
            type = mListTagsResult.types.normal;
        }


        tv.setTextColor(type._default.getColor());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, type._default.getBorderColor());
        drawable.setColor(type._default.getBackgroundColor());
        drawable.setCornerRadius(5 * PrcmDisplay.getRelativeDensity(getContext()));


        tv.setBackgroundDrawable(drawable);

        tagFlags.put(tagId, false);
    }

    // ------- click listener ---------
    public OnItemClickListener getTagClickListener() {
        return tagClickListener;
    }

    public void setTagClickListener(OnItemClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }


    public interface OnItemClickListener {
        /**
         * isActive is the tag's flag before any change, so a listener would typically call
         * changeColorOff when it is true and changeColorOn when it is false.
         */
        void OnItemClick(PostPictureTagsLayout parent, View v, boolean isActive);
    }

    public class TagOnClickListener implements OnClickListener {

        /**
         * The constructor is private, so only this layout creates these listeners, one per tag.
         */
        private TagOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            getTagClickListener().OnItemClick(PostPictureTagsLayout.this,
                    v,
                    isColorOn(v.getId()));
        }
    }


    /**
     * Lets generateDefaultLayoutParams return this layout's own params type; every constructor
     * only delegates to the parent type.
     */
    public static class LayoutParams extends HorizonalWrapLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
