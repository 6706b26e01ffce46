/*
 * Shows a three-page image tour full screen over a translucent dark background, with a page
 * indicator and back and next buttons whose look depends on the current page. The ViewPager's
 * selection listener keeps currentPosition in sync and restyles the buttons. The next button moves
 * the pager forward, or on the last page closes the screen, and the back button closes it at once.
 * Before acting, each button press sends a label through sendTrackAction to both the analytics
 * tracker and the Treasure Data upload. Closing goes through onBackPressed, which finishes with a
 * fade-out transition.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.rd.PageIndicatorView;
import com.rd.animation.AnimationType;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.ResourceUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class TutorialAfterLoginActivity extends PrcmActivityFrameMainV2 {

    /**
     * Number of tour pages. The adapter's count, the last-page checks (index MAX_PAGE_COUNT_NUM -
     * 1, that is 2) and the three image cases in instantiateItem all rely on it being 3.
     */
    public static final int MAX_PAGE_COUNT_NUM = 3;

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.pageIndicatorView)
    PageIndicatorView pageIndicatorView;

    /**
     * Index of the selected page, updated only by onPageSelected. It starts at 0, which matches
     * the pager's first page.
     */
    private int currentPosition;

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - ログイン後";
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before Jelly Bean the status bar is hidden through window flags, and later versions use
        // the decor view's system UI flag instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.tutorial_after_login_activity);
        hideHeader();
        hideFooterNavigation();
        // ARGB colour: black with alpha 0x99 out of 0xFF, so about 60% opaque.
        getRootLayout().setBackgroundColor(0x99000000);

        // Binding must come after setContentView so the annotated views exist, and initView then
        // uses them.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Styles the buttons for page 0 up front, because the listener added below is not called
        // for the page that is shown first.
        handlerTutorialButton(0);
        viewPager.setAdapter(new CustomPagerAdapter(this));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                handlerTutorialButton(position);
            }
        });
        // Links the indicator to the pager so its dots follow page changes, animated in the worm
        // style.
        pageIndicatorView.setViewPager(viewPager);
        pageIndicatorView.setAnimationType(AnimationType.WORM);
    }

    @OnClick(R.id.tv_back)
    void onBackClick() {
        // Reports the page the user left on, counted from 1: leaving on position 1 sends
        // "tour_skip2".
        sendSkipTourAction(currentPosition);
        onBackPressed();
    }

    @OnClick(R.id.tv_next)
    void onNextClick() {
        // On the last page (position 2) the button closes the tour. Otherwise it logs the step
        // just finished and moves one page on: from position 0 it sends "tour_step1" and selects
        // page 1, whose onPageSelected call then updates currentPosition.
        if (currentPosition == (MAX_PAGE_COUNT_NUM - 1)) {
            sendFinishTourAction();
            onBackPressed();
        } else {
            sendTrackEvent(currentPosition);
            viewPager.setCurrentItem(currentPosition + 1);
        }
    }

    /**
     * Back is INVISIBLE on the first page, so it keeps its space. The last page gets a white label
     * on the start-button drawable, and other pages get a green label on a transparent background.
     */
    private void handlerTutorialButton(int position) {
        tvBack.setVisibility((position) == 0 ? View.INVISIBLE : View.VISIBLE);
        tvNext.setText((position) == (MAX_PAGE_COUNT_NUM - 1) ? "はじめる" : "次へ");
        if (position == (MAX_PAGE_COUNT_NUM - 1)) {
            tvNext.setTextColor(ResourceUtils.getColor(R.color.white));
            tvNext.setBackgroundResource(R.drawable.button_start_tutorial);
        } else {
            tvNext.setTextColor(ResourceUtils.getColor(R.color.v2_renewal_green));
            tvNext.setBackgroundColor(0x00000000);
        }
    }

    /**
     * Builds each page on demand as a TourPageView, adds it to the pager's container and returns
     * the view itself as the page's key.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unused")
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            TourPageView mTourPageView = new TourPageView(mContext);

            // Only positions 0 to 2 get an image, and getCount keeps positions within that range.
            int imageId = 0;

            switch (position) {
                case 0: imageId = R.drawable.tour_01; break;
                case 1: imageId = R.drawable.tour_02; break;
                case 2: imageId = R.drawable.tour_03; break;
            }
            mTourPageView.setInfo(imageId);

            collection.addView(mTourPageView);

            return mTourPageView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Undoes the addView in instantiateItem; the object passed here is the view returned
            // there.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return MAX_PAGE_COUNT_NUM;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the page view itself as its key.
            return view == object;
        }

    }

    public class TourPageView extends FrameLayout{

        @BindView(R.id.content_image_view)
        ImageView imgIntro;

        public TourPageView(Context context) {
            super(context);
            init();
        }

        private void init() {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content = mInflater.inflate(R.layout.view_tour_page_layout, this);
            // Inflating with a root returns that root, so content is this view, and binding fills
            // imgIntro from the inflated children.
            ButterKnife.bind(content, this);
        }

        public void setInfo(int image) {
            imgIntro.setImageResource(image);
        }
    }

    private void sendTrackEvent(int position) {
        // send track event to analytics and treasure data
        String label = "tour_step" + (position + 1);

        sendTrackAction(label);
    }

    private void sendSkipTourAction(int position) {
        // send skip tour to analytics and treasure data
        String label = "tour_skip" + (position + 1);

        sendTrackAction(label);
    }

    private void sendFinishTourAction() {
        // send finish tour action to analytics and treasure data
        String label = "tour_start";

        sendTrackAction(label);
    }

    /**
     * Every tour label goes to the analytics tracker alongside the fixed string "regist", and goes
     * to the Treasure Data event upload unchanged.
     */
    private void sendTrackAction(String label) {
        AnalyticsUtils.getInstance(getContext()).trackEvent(
                getContext(),
                null,
                "regist",
                label,
                null, null
        );

        TreasureDataUtils.getInstance().uploadEventsToActivity(label);
    }

    /**
     * Finishes instead of using the default back behaviour and replaces the exit animation with
     * the fixed/fadeout pair. Both buttons close the tour through this method.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
    }
}
