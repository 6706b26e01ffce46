/*
 * Runs a two-step tutorial over the search grid. The first layout sizes a translucent header and a
 * picture area from heights passed in the launching intent, so its hole lines up with the screen
 * behind it. A tap on it logs the second impression, swaps in the second layout, and places a
 * spotlight and tooltip over the like button of a grid cell, using the measured heights. A tap on
 * the second layout records the tutorial as shown and finishes.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;

public class TutorialGridTooltipActivity extends PrcmActivityMainV2 {

    /**
     * Intent extra keys for pixel sizes; any missing extra is read as 0.
     */
    public static final String EXTRA_GUIDE_1_HOLE_HEADER_HEIGHT = "guide_1_hole_header_height";
    public static final String EXTRA_GUIDE_1_HOLE_TOP_MARGIN = "guide_1_hole_top_margin";
    public static final String EXTRA_GUIDE_1_HOLE_HEIGHT = "guide_1_hole_hole_height";
    public static final String EXTRA_GUIDE_1_HOLE_BOTTOM_MARGIN = "guide_1_hole_bottom_margin";
    public static final String EXTRA_GUIDE_1_HOLE_NOVEL_BANNER_TOP_MARGIN = "guide_1_hole_novel_banner_top_margin";
    public static final String EXTRA_GUIDE_1_HOLE_NOVEL_BANNER_HEIGHT = "guide_1_hole_novel_banner_height";

    /**
     * Both are found while the first layout is showing and are measured again in
     * onClickLayoutForTutorial1 before that layout is replaced.
     */
    private RelativeLayout translucentHeader, searchTypeArea;

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - グリッド tooltip";
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.tutorial_search_grid_tooltip_1);

        // Must be found before updatePositionForGuide1, which resizes it.
        searchTypeArea = _findViewById(R.id.searchTypeArea);
        updatePositionForGuide1();

        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("grid_first_guide_1", "", "");
    }

    private void updatePositionForGuide1(){
        //Header
        int headerHeight = getIntent().getIntExtra(EXTRA_GUIDE_1_HOLE_HEADER_HEIGHT, 0);
        translucentHeader = _findViewById(R.id.translucentHeader);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) translucentHeader.getLayoutParams();
        params.height = headerHeight;
        translucentHeader.setLayoutParams(params);
        
        //Picture area
        int pictureAreaHeight = 0;
        // The picture area is the hole height plus its top, bottom and novel-banner top margins;
        // for example 300 + 20 + 10 + 8 gives 338. The banner height itself is not included here
        // and is added separately when the spotlight is placed.
        pictureAreaHeight += getIntent().getIntExtra(EXTRA_GUIDE_1_HOLE_HEIGHT, 0);
        pictureAreaHeight += getIntent().getIntExtra(EXTRA_GUIDE_1_HOLE_TOP_MARGIN, 0);
        pictureAreaHeight += getIntent().getIntExtra(EXTRA_GUIDE_1_HOLE_BOTTOM_MARGIN, 0);
        pictureAreaHeight += getIntent().getIntExtra(EXTRA_GUIDE_1_HOLE_NOVEL_BANNER_TOP_MARGIN, 0);

        params = (RelativeLayout.LayoutParams) searchTypeArea.getLayoutParams();
        params.height = pictureAreaHeight;
        searchTypeArea.setLayoutParams(params);
    }

    public void onClickLayoutForTutorial1(View view){
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("grid_first_guide_2", "", "");

        int novelBannerHeight = getIntent().getIntExtra(EXTRA_GUIDE_1_HOLE_NOVEL_BANNER_HEIGHT, 0);
        // Actual laid-out heights are read from the first layout's views, so this must happen
        // before setContentView swaps the layout.
        int headerHeight = translucentHeader.getHeight();
        int pictureAreaHeight = searchTypeArea.getHeight();

        // cy starts at the bottom edge of the first cell row: header, banner and picture area,
        // then one cell whose height is taken as getTmpWidth.
        float cy = headerHeight + novelBannerHeight + pictureAreaHeight + GridPictureView.getTmpWidth(getContext());

        setContentView(R.layout.tutorial_search_grid_tooltip_2);
        SpotlightView spotlightView = findViewById(R.id.spotlight);

        int likeButtonHalfWidth = GridPictureView.getLikeButtonSize(getContext()) / 2;
        int pictureAreaWidth = GridPictureView.getTmpWidth(getContext());

        // The spotlight centre sits half a like button in from the cell's right and bottom edges;
        // with cell width 360 and button size 48, cx = 336 and cy moves up by 24.
        float cx = pictureAreaWidth - likeButtonHalfWidth;
        cy = cy - GridPictureView.getLikeButtonSize(getContext()) / 2;

        spotlightView.cx = cx;
        spotlightView.cy = cy;

        TextView textView = findViewById(R.id.tooltip_window);
        // Placing the tooltip's top-left half a button left of and below the centre puts it at the
        // button's left and bottom edges.
        textView.setX(cx - likeButtonHalfWidth);
        textView.setY(cy + likeButtonHalfWidth);
    }

    public void onClickLayoutForTutorial2(View view){
        // Only this final tap records the tutorial as shown, so leaving during the first step
        // leaves it unrecorded.
        Preferences.setTutorialGridTooltipShown(getContext(), true);
        finish();
    }
}
