/*
 * Horizontal tab strip built from XML attributes: the constructor reads the label array, colours
 * and text size, then creates one bold, equally weighted TextView per label with divider lines
 * between them. Each tab is tagged "TabText_" plus its index, and onClick and updateSelectState
 * both find tabs by that tag to recolour them. A click highlights the chosen tab and reports its
 * index to the listener, while updateSelectState only recolours.
 */
package jp.lanmezo.imagedecoration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.utils.ResourceUtils;
import jp.lanmezo.imagedecoration.utils.ScreenHelper;

public class TabDecorationView extends LinearLayout implements View.OnClickListener {
    /**
     * Labels from the tab_strings attribute; stays null when the attribute is absent, and then no
     * tabs are built.
     */
    private String[] strings;
    private int textColour;
    private float textSize;
    private int textSelectedColour;
    private int lineColour;
    private OnDecorationTabSelected onDecorationTabSelected;

    public TabDecorationView(Context context) {
        this(context, null);
    }

    public TabDecorationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabDecorationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabDecorationView);

        int tabText = typedArray.getResourceId(R.styleable.TabDecorationView_tab_strings, 0);
        if (tabText != 0) {
            strings = getResources().getStringArray(tabText);
        }

        textColour = typedArray.getColor(R.styleable.TabDecorationView_text_colour, ResourceUtils.getColor(R.color.v2_renewal_blue_gray));
        // The selected colour has no attribute and always comes from resources.
        textSelectedColour = ResourceUtils.getColor(R.color.v2_renewal_green);

        int backgroundColour = typedArray.getColor(R.styleable.TabDecorationView_background_colour, ResourceUtils.getColor(R.color.white));
        lineColour = typedArray.getColor(R.styleable.TabDecorationView_line_colour, ResourceUtils.getColor(R.color.bg_line));
        // Read as a pixel dimension, which is why addTextView applies it with COMPLEX_UNIT_PX.
        textSize = typedArray.getDimension(R.styleable.TabDecorationView_text_size, ResourceUtils.getDimension(R.dimen.tab_text_size));

        setBackgroundColor(backgroundColour);

        // Must follow the colour and size reads above, because each tab copies those fields as it
        // is created; the typed array is recycled only afterwards.
        setUpLayout(context);

        typedArray.recycle();
    }

    private void setUpLayout(Context context) {
        if (strings == null || strings.length == 0) {
            return;
        }

        // Width MATCH_PARENT with weight 1 makes every tab share the row width equally.
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);

        LinearLayout.LayoutParams lineParams = new LayoutParams(ScreenHelper.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
        lineParams.setMargins(ScreenHelper.dpToPx(5), ScreenHelper.dpToPx(5), ScreenHelper.dpToPx(5), ScreenHelper.dpToPx(5));

        for (int i = 0; i < strings.length; i++) {
            addTextView(context, textParams, i);

            // n labels yield n - 1 dividers, e.g. three labels lay out as text, line, text, line,
            // text.
            if (i != strings.length - 1) {
                addLineView(context, lineParams);
            }
        }
    }

    private void addLineView(Context context, LayoutParams params) {
        View line = new View(context);
        line.setBackgroundColor(lineColour);
        addView(line, params);
    }

    private void addTextView(Context context, LayoutParams params, int index) {
        TextView textView = new TextView(context);
        textView.setText(strings[index]);
        textView.setTextColor(textColour);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setTag("TabText_" + index);
        textView.setOnClickListener(this);
        addView(textView, params);
    }

    @Override
    public void onClick(View v) {
        String clickedTag = v.getTag().toString();
        // Every tab is recoloured and the listener is called for the match; a listener must be set
        // before the first click.
        for (int i = strings.length - 1; i >= 0; i--) {
            TextView textView = findViewWithTag("TabText_" + i);
            textView.setTextColor(clickedTag.equals("TabText_" + i) ? textSelectedColour : textColour);
            if (clickedTag.equals("TabText_" + i)) {
                onDecorationTabSelected.onTabSelected(i);
            }
        }
    }

    public void setOnDecorationTabSelected(OnDecorationTabSelected onDecorationTabSelected) {
        this.onDecorationTabSelected = onDecorationTabSelected;
    }

    /**
     * Recolours the tab at position without calling the listener; an out-of-range position leaves
     * every tab unselected. Needs tab_strings to have been set, since it walks the label array.
     */
    public void updateSelectState(int position) {
        for (int i = strings.length - 1; i >= 0; i--) {
            TextView textView = findViewWithTag("TabText_" + i);
            textView.setTextColor(position == i ? textSelectedColour : textColour);
        }
    }

    public interface OnDecorationTabSelected {
        void onTabSelected(int position);
    }
}
