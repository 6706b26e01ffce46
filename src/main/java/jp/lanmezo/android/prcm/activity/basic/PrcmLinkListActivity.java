/*
 * Builds a screen of tappable text rows placed in one LinearLayout taken from the link_list
 * layout. onCreate sets the layout and prepares the shared row and separator size parameters.
 * Subclasses then call addRow and addRowSeparator, which append to that layout in call order. Each
 * row is a RowView that routes its click to an abstract onClick. LinkRowView appends a right-arrow
 * icon, and WebLinkRowView opens its URL with a view intent. Rows added before onCreate are
 * dropped without error, because the layout is still null then.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.view.DashLineView;

public abstract class PrcmLinkListActivity extends PrcmActivityMainV2 {


    /** レイアウトや行の区切り線の大きさや情報などを設定 */
    private LinearLayout mainLayout;
    /**
     * Both are created in onCreate and shared by every row or separator added afterwards; they are
     * null until then.
     */
    private RelativeLayout.LayoutParams rowLp, rowSeparatorLp;

    /** View を行として追加する */
    public void addRow(RowView row) {

        // Left padding of 20 is scaled by the relative density and truncated to an int; with a
        // factor of 1.5 it is 30.
        row.setPadding((int) (20 * PrcmDisplay.getRelativeDensity(getContext())), 0, 0, 0);
        addRow(row, getDefaultRowLayoutParams());
    }

    public void addRowSeparator() {
        // Adds a new RowSeparatorView with the full-width, 1-unit params; nothing is added if
        // onCreate has not run.
        if (mainLayout != null) mainLayout.addView(new RowSeparatorView(this), rowSeparatorLp);
    }

    public RelativeLayout.LayoutParams getDefaultRowLayoutParams() {
        return rowLp;
    }

    public LinearLayout getMainLayout() {
        return mainLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.link_list);

        final float relativeDensity = PrcmDisplay.getRelativeDensity(this);

        mainLayout = (LinearLayout) findViewById(R.id.list_layout);

        // Row height is 45 times the relative density, cut to an int, so a factor of 1.5 gives 67
        // from 67.5. The separator is 1 times the factor, which becomes 0 when the factor is below
        // 1. The LinearLayout converts these RelativeLayout params to its own type on add, keeping
        // width and height.
        rowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (45 * relativeDensity));
        rowSeparatorLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (1 * relativeDensity));
    }

    private void addRow(RowView row, RelativeLayout.LayoutParams params) {
        // Drops the row without error when the layout was not found or onCreate has not run yet.
        if (mainLayout != null) {
            mainLayout.addView(row, params);
        }
    }

    /** 行追加するView */
    public static abstract class RowView extends LinearLayout {

        /**
         * Kept so subclasses can start activities from onClick.
         */
        protected final PrcmActivityInterfaceV2 activity;

        /**
         * Field initialisers run before the constructor body, so this is already set when the
         * constructor registers it.
         */
        private View.OnClickListener onClickListener = new RowViewOnClickListener();

        public RowView(PrcmActivityInterfaceV2 activity, String linkText) {
            super(activity.getContext());
            this.activity = activity;
            setOnClickListener(onClickListener);

            setOrientation(HORIZONTAL);

            // Only focused, selected and pressed-enabled states get the light beige fill. Any
            // other state matches no entry, so the row then shows no background.
            StateListDrawable drawable = new StateListDrawable();
            ColorDrawable pressdColor = new ColorDrawable(Color.rgb(0xec, 0xe7, 0xe2));
            drawable.addState(FOCUSED_STATE_SET, pressdColor);
            drawable.addState(SELECTED_STATE_SET, pressdColor);
            drawable.addState(PRESSED_ENABLED_STATE_SET, pressdColor);
            setBackgroundDrawable(drawable);
            setClickable(true);

            TextView textView = new TextView(getContext());
            textView.setText(linkText);
            textView.setTextColor(getResources().getColor(R.color.v2_font_color));

            textView.setGravity(Gravity.CENTER_VERTICAL);

            final float rowFontSize = 16f;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowFontSize);

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the text take the width left after later children, such as
            // LinkRowView's fixed-width arrow.
            layoutParams.weight = 1.0f;

            addView(textView, layoutParams);

            // Runs last, after the text view is added, so overrides append views to its right. It
            // also runs before subclass constructors assign their own fields, so WebLinkRowView's
            // url is still null inside initialize.
            initialize();
        }

        public RowView(PrcmActivityInterfaceV2 activity, int stringId) {
            // Resolves the string resource through the activity's context before delegating.
            this(activity, activity.getContext().getString(stringId));
        }

        public void initialize() {
        }

        /** タップ時の処理 */
        abstract public void onClick();

        /**
         * Its private constructor keeps creation inside RowView; as an inner class it forwards
         * each click to the enclosing row's onClick.
         */
        public class RowViewOnClickListener implements OnClickListener {
            private RowViewOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                RowView.this.onClick();
            }
        }

    }

    /** リンク用行追加View */
    public static abstract class LinkRowView extends RowView {

        public LinkRowView(PrcmActivityInterfaceV2 activity, int stringId) {
            super(activity, stringId);
        }

        public LinkRowView(PrcmActivityInterfaceV2 activity, String linkText) {
            super(activity, linkText);
        }

        @Override
        public void initialize() {
            super.initialize();

            final float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
            final ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.ico_rightarrow);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The arrow is 40 scaled units wide and full row height, with 10 units of top and
            // bottom margin, so on a 45-unit row the icon gets about 25 units of height.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (40 * relativeDensity), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.bottomMargin = layoutParams.topMargin = (int) (10 * relativeDensity);
            addView(imageView, layoutParams);
        }

    }

    /** Webページを開く用行追加View */
    public static class WebLinkRowView extends LinkRowView {
        private final String url;

        public WebLinkRowView(PrcmActivityInterfaceV2 activity, String linkText, String url) {
            super(activity, linkText);
            this.url = url;
        }

        public WebLinkRowView(PrcmActivityInterfaceV2 activity, int textResId, String url) {
            super(activity, textResId);
            this.url = url;
        }

        @Override
        public void initialize() {
            super.initialize();
        }

        @Override
        public void onClick() {
            // Opens the stored URL with ACTION_VIEW through the activity interface, letting the
            // system choose the app that handles it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Separator view that addRowSeparator adds with the 1-unit-high layout params.
     */
    public static class RowSeparatorView extends DashLineView {

        public RowSeparatorView(Context context) {
            super(context);
        }
    }
}
