/*
 * Shows a horizontally scrolling strip of recommended words as tag-style chips. The caller first
 * sets the word list, then calls initView with a callback. initView filters out long words, keeps
 * at most ten, shuffles them and rebuilds the chips, lets the callback wire each chip, then posts
 * a visible RecommendWordLayoutEvent on the default EventBus. With no usable words, the strip is
 * set GONE and no event is posted. The two animation methods play in and out animations without
 * changing visibility.
 */
package jp.lanmezo.android.prcm.view;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

public class RecommendWordHorizontalScrollView extends HorizontalScrollView {
    /**
     * Upper limit on accepted words per initView call.
     */
    private static final int RECOMMEND_WORD_MAX_COUNT = 10;
    private ArrayList<String> recommendWordList;
    /**
     * Child container from the inflated XML, looked up once in initView and then cached.
     */
    LinearLayout recommendWordLayout;

    public RecommendWordHorizontalScrollView(Context context) {
        super(context);
    }

    public RecommendWordHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public RecommendWordHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<String> getRecommendWordList() {
        return recommendWordList;
    }

    public boolean hasRecommendWordList() {
        return recommendWordList != null && recommendWordList.size() > 0;
    }

    public void hideInFlickWithAnimation() {
        Animation inFromBottom = AnimationUtils.loadAnimation(getContext(), R.anim.recommend_word_out_animation_in_flick);
        startAnimation(inFromBottom);
    }

    public void initView(RecommendWordLayoutInitCallback listener) {

        // The lookup happens here and not in the constructors, so the child views must already
        // exist when initView first runs.
        if (recommendWordLayout == null) {
            recommendWordLayout = (LinearLayout) findViewById(R.id.recommendWordLayout);
        }

        if (recommendWordList != null && recommendWordList.size() > 0) {
        } else {
            // A null or empty list hides the whole strip and leaves any earlier chips in place.
            setVisibilityGone();
            return;
        }

        // [, ]スペースの場合のみ3個以上のワードは除外
        ArrayList<String> list = new ArrayList<String>();
        // Counts accepted words only, so skipped words do not use up the limit; with 12 short
        // words, only the first 10 in list order are kept.
        int i = 0;
        for (String recommendWord : recommendWordList) {

            // Splits on runs of whitespace: "a b" gives 2 parts and is kept, "a b c" gives 3 and
            // is dropped; a leading space adds an empty first part, so " a b" also gives 3 and is
            // dropped.
            String[] spaceSplitList = recommendWord.split("[\\s]+");
            if (spaceSplitList.length < 3) {
                list.add(recommendWord);
                i++;
                if (i >= RECOMMEND_WORD_MAX_COUNT) {
                    break;
                }
            }
        }

        // 3個以上
        if (list.size() <= 0) {
            // Every word had three or more parts, so nothing is left to show.
            setVisibilityGone();
            return;
        } else {
            // 1個以上
            Collections.shuffle(list);
        }

        // After shuffling, the chip order changes on each call. Scrolling back to the start and
        // clearing the old chips keeps repeated calls from stacking chips.
        scrollTo(0, 0);
        recommendWordLayout.removeAllViews();
        for (String title : list) {

            // Sizes below are multiplied by this factor; at 2.0 the icon is 24x24 px with 16 px
            // top and bottom margins, and the chip is 62 px tall.
            float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
            LinearLayout layout = new LinearLayout(getContext());
            // Each chip gets a fresh id so callers can tell chips apart.
            layout.setId(PrcmActivityV2.generateViewId());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundResource(R.drawable.grid_recommend_word);
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.ico_tag);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (12 * relativeDensity), (int) (12 * relativeDensity));
            lp.leftMargin = (int) (8 * relativeDensity);
            lp.topMargin = (int) (8 * relativeDensity);
            lp.rightMargin = (int) (6 * relativeDensity);
            lp.bottomMargin = (int) (8 * relativeDensity);
            lp.gravity = Gravity.CENTER_VERTICAL;
            layout.addView(imageView, lp);

            // テキスト
            final TextView tagText = new TextView(getContext());
            tagText.setGravity(Gravity.CENTER_VERTICAL);
            int color = getResources().getColor(R.color.v2_tag_color);
            tagText.setTextColor(color);
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tagText.setText(title);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.rightMargin = (int) (8 * relativeDensity);
            layout.addView(tagText, lp);
            // Made clickable so that a click listener added by the callback receives taps on the
            // whole chip.
            layout.setClickable(true);

            // The callback runs before the chip is attached to the container, and it gets the chip
            // with its word.
            listener.initialized(layout, title);

            // The chip height is fixed at 31 units, truncated to an int, while its width wraps the
            // icon and text.
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (31 * relativeDensity));
            lp.rightMargin = (int) (6 * relativeDensity);
            lp.gravity = Gravity.CENTER;
            recommendWordLayout.addView(layout, lp);
        }
        // This method never sets the view VISIBLE itself; subscribers to this event must do it if
        // the strip was hidden earlier.
        EventBus.getDefault().post(new RecommendWordLayoutEvent(true));
    }

    public void setRecommendWordList(ArrayList<String> recommendWordList) {
        this.recommendWordList = recommendWordList;
    }

    public void setVisibilityGone() {
        this.setVisibility(View.GONE);
    }

    public void setVisibilityVisible() {
        this.setVisibility(View.VISIBLE);
    }

    public void showInFlickWithAnimation() {
        Animation inFromBottom = AnimationUtils.loadAnimation(getContext(), R.anim.recommend_word_in_animation_in_flick);
        startAnimation(inFromBottom);
    }

    /**
     * Lets the caller attach behaviour, such as click handling, to each chip as it is built.
     */
    public interface RecommendWordLayoutInitCallback {
        public void initialized(LinearLayout layout, String title);
    }

    /**
     * Posted on the EventBus; initView only ever posts it with true.
     */
    public static class RecommendWordLayoutEvent {
        private boolean visible;

        public RecommendWordLayoutEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
