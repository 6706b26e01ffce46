/*
 * Lays out tag chips in a HorizonalWrapLayout. addTag builds each chip in code as a horizontal
 * LinearLayout with a tag icon and the tag text over a border background that highlights on focus,
 * selection or press, and adds it with the 31 dp default params defined first. The one-argument
 * addTag attaches a TagClickListener, which opens a search for the tag text and then logs the tap
 * through FirebaseUtils, AnalyticsUtils and TreasureDataUtils.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 *
 * タグを表示する
 */
public class DetailTagsLayout extends HorizonalWrapLayout {

    public DetailTagsLayout(Context context) {
        super(context);
    }

    public DetailTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams(){
        final float density = PrcmDisplay.getRelativeDensity(getContext());
        // 31 dp tall with 8 dp bottom and right margins; at density 1.5 that is 46 px tall (46.5
        // truncated) with 12 px margins.
        LayoutParams LParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(31 * density));
        LParams.bottomMargin = (int) (8 * density);
        LParams.rightMargin = (int) (8 * density);
        return LParams;
    }


    public void addTag(CharSequence tagText){
        // toString fixes the keyword when the tag is added, so later changes to a mutable
        // CharSequence do not alter the search.
        addTag(tagText, new TagClickListener(tagText.toString()));
    }

    public class TagClickListener implements OnClickListener{

        private final String keyword;

        public TagClickListener(String keyword){
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
            // Starts the search grid for the keyword with true as the second argument, then logs
            // the same tap as a Firebase event, an AnalyticsUtils event with "img", "click_tag"
            // and the keyword, and a TreasureData impression; logging runs only after
            // startActivity returns.
            getContext().startActivity(launcher.showSearchGridActivityIntent(keyword, true));

            FirebaseUtils.logEvent(getContext(), "img_click_tag");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "img", "click_tag",keyword, null);
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent(keyword, "Image Detail Click Tag", null);
        }
    }

    /**
     * Unlike the link rows of DetailLinksLayout, the title here has no line limit or ellipsis and
     * always takes the v2_tag_color resource.
     */
    public void addTag(CharSequence tagText, OnClickListener listener) {

        final float density = PrcmDisplay.getRelativeDensity(getContext());
        LinearLayout linkTimeline = new LinearLayout(getContext());
        linkTimeline.setOrientation(LinearLayout.HORIZONTAL);
        StateListDrawable drawable = new StateListDrawable();
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.tag_border);
        Drawable onFocusDrawable = getResources().getDrawable(R.drawable.tag_border_on);
        drawable.addState(new int[]{
                -android.R.attr.state_focused,
                -android.R.attr.state_selected,
                -android.R.attr.state_pressed}, defaultDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, onFocusDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected}, onFocusDrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed}, onFocusDrawable);
        linkTimeline.setBackgroundDrawable(drawable);
        linkTimeline.setId(PrcmActivityV2.generateViewId());

        ImageView linkIcon = new ImageView(getContext());
        linkIcon.setAdjustViewBounds(true);
        linkIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        linkIcon.setImageResource(R.drawable.ico_tag);
        // A 12 dp square icon; with 8 dp above and below it takes 28 dp, within the 31 dp chip
        // height.
        LinearLayout.LayoutParams iconLParam = new LinearLayout.LayoutParams((int) (12 * density), (int) (12 * density));
        iconLParam.leftMargin = (int) (8 * density);
        iconLParam.topMargin = (int) (8 * density);
        iconLParam.rightMargin = (int) (6 * density);
        iconLParam.bottomMargin = (int) (8 * density);
        iconLParam.gravity = Gravity.CENTER_VERTICAL;
        linkTimeline.addView(linkIcon, iconLParam);

        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(getResources().getColor(R.color.v2_tag_color));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        title.setText(tagText);
        // The title fills the chip height and centers its text vertically, with 8 dp to the chip's
        // right edge.
        LinearLayout.LayoutParams titleLParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleLParam.rightMargin = (int) (8 * density);
        linkTimeline.addView(title, titleLParam);

        linkTimeline.setClickable(true);
        linkTimeline.setOnClickListener(listener);
        addView(linkTimeline, generateDefaultLayoutParams());
    }

    /**
     * Only forwards to HorizonalWrapLayout.LayoutParams; generateDefaultLayoutParams returns this
     * type, so every chip carries it.
     */
    public static class LayoutParams extends HorizonalWrapLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs){
            super(c, attrs);
        }

        public LayoutParams(int width, int height){
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source){
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source){
            super(source);
        }
    }
}
