/*
 * Draws one topic tab: a title plus two icons, one for the selected state and one for the
 * unselected state, inside an icon frame that stays hidden until both icons load. setPageInfo sets
 * the title, applies setStatus and, while the frame is not shown, calls loadIconImage. Each icon
 * is loaded through Glide; a successful load counts down a shared latch of two, and any failure
 * aborts it. A background task waits on that latch and then shows or hides the frame. iconLatch
 * keeps the most recent latch so that a newer load or detaching the view can abort the older wait.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.AbortableCountDownLatch;

public class TopicsTabView extends RelativeLayout {

    private ImageView mIconOn;
    private ImageView mIconOff;
    private TextView mTitle;

    private FrameLayout iconLayout;
    private LinearLayout iconTitleLayout;
    /**
     * The current selection state, which the latch task reads when it finishes rather than the
     * value it received when loading began.
     */
    boolean selected = false;
    private AbortableCountDownLatch iconLatch;

    public TopicsTabView(Context context) {
        super(context);
        init();
    }

    public TopicsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicsTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A subclass may return another layout, but init still looks up iconTitleLayout, icon_image1,
     * icon_image2, iconLayout and title in it.
     */
    protected int getViewLayout() {
        return R.layout.view_topics_tab_layout;
    }

    protected void init() {
        if(this.isInEditMode()) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getViewLayout(), this);

        iconTitleLayout = (LinearLayout) findViewById(R.id.iconTitleLayout);

        mIconOn = (ImageView) findViewById(R.id.icon_image1);
        mIconOff = (ImageView) findViewById(R.id.icon_image2);
        iconLayout = (FrameLayout) findViewById(R.id.iconLayout);
        iconLayout.setVisibility(View.GONE);

        mTitle = (TextView) findViewById(R.id.title);

        iconLayout.setVisibility(View.GONE);

        // Sizes scale with the relative density, and the title size is cut to whole pixels: a rate
        // of 1.5 gives 21 px, and 1.33 gives 18 px.
        float rate = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(iconTitleLayout, 99, 39, rate);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(14f*rate));

    }

    public void setPageInfo(PageInfo pageInfo, boolean selected) {
        AllTopicsResult.Topics topics = pageInfo.getTopics();
        mTitle.setText(topics.label);
        setStatus(selected);
        // isShown stays false until a load has revealed the frame, or while the tab itself is
        // hidden. Later calls reload the icons until then, and once the frame is shown they keep
        // the icons already loaded.
        if(!iconLayout.isShown()) loadIconImage(topics, selected);
    }

    //タブアクティブ状態の更新
    public void setStatus(boolean selected) {
        this.selected = selected;
        // Opaque white text on the selected background, and a darker opaque colour otherwise.
        mTitle.setTextColor(selected ? 0xFFFFFFFF : 0xFF584530);

        setBackgroundDrawable(getResources().getDrawable(selected?
                R.drawable.topics_tab_selected_bg:
                R.drawable.topics_tab_nothing_selected_bg));
        changeIcon(selected);
    }

    private void loadIconImage(final AllTopicsResult.Topics topics, final boolean selected) {
        // Index 0 is loaded into mIconOn, which shows when the tab is selected, and index 1 into
        // mIconOff; the xxhdpi flag is passed through to both lookups.
        boolean is_xxhdpi = PrcmDisplay.is_xxhdpi(getContext());
        String imageUrlOn = topics.getImageUrl(0, is_xxhdpi);
        String imageUrlOff = topics.getImageUrl(1, is_xxhdpi);

        // Without a first URL no load starts and the frame keeps its visibility; the second URL is
        // not checked.
        if (TextUtils.isEmpty(imageUrlOn) == false) {
            // A count of 2 gives one countDown per icon, so the wait ends only after both loads
            // succeed, or earlier on an abort.
            final AbortableCountDownLatch latch = new AbortableCountDownLatch(2);
            // A newer load replaces the views' requests, so the older wait is released.
            if (iconLatch != null) iconLatch.abort();
            iconLatch = latch;

            Glide.with(getContext())
                .asBitmap()
                .load(imageUrlOn)
                .into(new BitmapImageViewTarget(mIconOn) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        latch.countDown();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A single failed icon aborts the shared latch, which ends the wait with
                        // the frame hidden.
                        latch.abort();
                    }
                });

            Glide.with(getContext())
                .asBitmap()
                .load(imageUrlOff)
                .into(new BitmapImageViewTarget(mIconOff) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        latch.countDown();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        latch.abort();
                    }
                });

            final Handler handler = new Handler();
            // Waits for the latch in __doInBackground and then updates the frame in
            // __onPostExecute.
            MyAsyncTask<Void> asyncTask = new MyAsyncTaskLatchAwait(latch, selected);
            asyncTask.execute();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pause only holds the loads, which finish on resume; a removed tab's loads never finish.
        if (iconLatch != null) iconLatch.abort();
    }

    /**
     * INVISIBLE rather than GONE keeps both icons' space in the frame, so switching state does not
     * resize it.
     */
    private void changeIcon(boolean selected) {
        mIconOn.setVisibility(selected? View.VISIBLE: View.INVISIBLE);
        mIconOff.setVisibility(selected? View.INVISIBLE: View.VISIBLE);
    }



    private class MyAsyncTaskLatchAwait extends MyAsyncTask<Void> {
        private final AbortableCountDownLatch latch;
        private final boolean selected;

        public MyAsyncTaskLatchAwait(AbortableCountDownLatch latch, boolean selected) {
            this.latch = latch;
            this.selected = selected;
        }

        @Override
        public Void __doInBackground() throws Throwable {
            try {
                latch.await();
            } catch (InterruptedException e) {}
            return null;
        }

        @Override
        public void __onPostExecute(Void result) {
            // A newer load aborts the older latch, so the older task hides the frame first and the
            // newer task shows it again when both of its icons arrive.
            if (!latch.isAborted()) { //カウントダウンされ、通常の取得がうまくいったら
                iconLayout.setVisibility(View.VISIBLE);
                // Reads the tab's current state, so a tab that was selected during loading shows
                // the selected icon.
                changeIcon(TopicsTabView.this.selected);
            } else {
                iconLayout.setVisibility(View.GONE);
            }
        }
    }
}
