package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import jp.lanmezo.android.prcm.R;

/**
 * Lays out the native ads that AdGeneration's mediation hands to the ad slots: a Facebook Audience
 * Network {@link NativeAd} or an AdGeneration {@link ADGNativeAd}. The result is a FrameLayout the
 * caller adds to its slot and registers with the ADG view, which removes it on the next reload.
 */
public class FANHelper {

    private FANHelper() {
    }

    /**
     * Media (id fb_nativead_view_media_view, which callers pass to
     * NativeAd.registerViewForInteraction), then the advertiser, the body text and the
     * call-to-action button. Parts the ad does not have are left out.
     */
    public static FrameLayout getFANFrameLayout(NativeAd nativeAd, Context context) {
        LinearLayout column = newColumn(context);

        MediaView mediaView = new MediaView(context);
        mediaView.setId(R.id.fb_nativead_view_media_view);
        column.addView(mediaView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addText(column, nativeAd.getAdvertiserName(), 16);
        addText(column, nativeAd.getAdBodyText(), 13);
        addCallToAction(column, nativeAd.getAdCallToAction());
        return wrap(context, column);
    }

    /**
     * Title, description and the call-to-action button of an AdGeneration native ad.
     */
    public static FrameLayout getFANFrameLayout(ADGNativeAd nativeAd, Context context) {
        LinearLayout column = newColumn(context);
        addText(column, nativeAd.getTitle(), 16);
        addText(column, nativeAd.getDescription(), 13);
        addCallToAction(column, nativeAd.getCtaText());
        return wrap(context, column);
    }

    private static LinearLayout newColumn(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        column.setPadding(padding, padding, padding, padding);
        return column;
    }

    private static void addText(LinearLayout column, String text, int sizeSp) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView textView = new TextView(column.getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        column.addView(textView);
    }

    private static void addCallToAction(LinearLayout column, String label) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        Button button = new Button(column.getContext());
        button.setText(label);
        column.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
    }

    private static FrameLayout wrap(Context context, LinearLayout column) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }
}
