/*
 * Stacks tappable link rows vertically. Each row is built in code as a horizontal LinearLayout
 * with an icon and a one-line colored title over a border background that highlights on focus,
 * selection or press, and is added with the default row parameters defined at the end. The
 * convenience addLink takes a link record, picks its icon and color, and attaches a
 * LinkClickListener that opens the URL and then records an analytics event.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

/**
 * リンクタブを格納する。
 */
public class DetailLinksLayout extends LinearLayout {

    public DetailLinksLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public DetailLinksLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }


    public void addLink(PictureDetailResult.Link link, AnalyticsUtils.EventTrackData eventTrackData){
        // TALK_CONTENT links get the balloon icon and every other type the link icon; colorString
        // goes through Color.parseColor, which throws IllegalArgumentException for text it cannot
        // parse.
        addLink(link.type == PictureDetailResult.Link.Type.TALK_CONTENT ? R.drawable.ic_talk_ballon_gr : R.drawable.ic_link_br ,
                link.title, Color.parseColor(link.colorString), new LinkClickListener(link, eventTrackData));
    }

    /**
     * Inner, non-static class, so getContext() here is the enclosing layout's context.
     */
    public class LinkClickListener implements OnClickListener{

        private final PictureDetailResult.Link link;

        private final AnalyticsUtils.EventTrackData eventTrackData;

        public LinkClickListener(final PictureDetailResult.Link link, final AnalyticsUtils.EventTrackData eventTrackData){
            this.link = link;
            this.eventTrackData = eventTrackData;
        }

        @Override
        public void onClick(View v) {
            // Resolution order: the intent from UrlIntentActivity.processURL when it returns one;
            // otherwise URLs matching the pattern open in the in-app simple web browser and all
            // others go to an ACTION_VIEW intent for the parsed URI. A URISyntaxException is only
            // logged and falls through to that same fallback.
            Intent outerIntent = null;
            try {
                outerIntent = UrlIntentActivity.processURL(getContext(), link.url);
            } catch (URISyntaxException e) {
                Log.printStackTrace(e);
            }
            if(outerIntent == null){
                if(Pattern.compile("^http://(?:t(?:\\d+)?\\.)?service.example([^/\\?]+)?").matcher(link.url).find()){
                    outerIntent = new PrcmActivityLauncher(getContext())
                            .showSimpleWebBrowseActivityIntent(link.url, link.title);
                }else{
                    outerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
                }
            }
            getContext().startActivity(outerIntent);

            // Runs after startActivity, so the event is not sent if launching throws.
            AnalyticsUtils.getInstance(getContext()).trackEvent(eventTrackData);
        }
    }

    /**
     * Builds one row and appends it; color is an ARGB int applied only to the title, and listener
     * receives taps anywhere on the row.
     */
    public void addLink(int iconId, CharSequence text, int color, OnClickListener listener){
        final float density = PrcmDisplay.getRelativeDensity(getContext());
        LinearLayout linkTimeline = new LinearLayout(getContext());
        linkTimeline.setOrientation(LinearLayout.HORIZONTAL);
        StateListDrawable drawable = new StateListDrawable();
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.tag_border);
        Drawable onFocusDrawable = getResources().getDrawable(R.drawable.tag_border_on);
        // StateListDrawable uses the first entry that matches, so the plain border shows only when
        // none of focused, selected or pressed is set, and any one of them switches to the
        // highlighted border.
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
        linkIcon.setImageResource(iconId);
        // Icon is 16 dp tall; with adjustViewBounds and a WRAP_CONTENT width, its width follows
        // the image's aspect ratio.
        LinearLayout.LayoutParams iconLParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density));
        iconLParam.leftMargin = (int) (6 * density);
        iconLParam.gravity = Gravity.CENTER_VERTICAL;
        linkTimeline.addView(linkIcon, iconLParam);

        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(color);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Exactly one line, cut with an ellipsis at the end when the title is wider than the row.
        title.setLines(1);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(text);
        LinearLayout.LayoutParams titleLParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleLParam.leftMargin = (int) (3 * density);
        titleLParam.rightMargin = (int) (6 * density);
        linkTimeline.addView(title, titleLParam);

        linkTimeline.setClickable(true);
        linkTimeline.setOnClickListener(listener);
        addView(linkTimeline, generateDefaultLayoutParams());
    }

    /**
     * Only forwards each constructor to HorizonalWrapLayout.LayoutParams and adds no fields; the
     * unqualified LayoutParams.WRAP_CONTENT and MATCH_PARENT in this class resolve through it.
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

    @Override
    public LinearLayout.LayoutParams generateDefaultLayoutParams(){
        final float density = PrcmDisplay.getRelativeDensity(getContext());
        // Every row is 31 dp tall with 8 dp below and to the right; at density 2 that is 62 px
        // high with 16 px margins. LinearLayout also uses these params for children added without
        // any.
        LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(31 * density));
        LParams.bottomMargin = (int) (8 * density);
        LParams.rightMargin = (int) (8 * density);
        return LParams;
    }
}
