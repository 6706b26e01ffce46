/*
 * Shows a recommended-talk panel made of a header, a progress bar, up to three talk rows and a
 * link button that leads to the talk top screen. The constructors call init, which inflates the
 * layout and binds the four view fields, so every later method depends on it having run. Callers
 * toggle showProgress while data loads, then pass a TalkList to setInfo, which rebuilds the rows
 * from scratch. An analytics template set beforehand is passed to each row and is used when the
 * link button is clicked.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;

/**
 * おすすめトーク表示用view
 * <br/>利用方法
 * <br/>{@link TalkIndexView#setInfo(TalkList)}にtalk情報を渡す
 *
 */
public class TalkIndexView extends LinearLayout {
    @BindView(R.id.headerView) SimpleHeaderView mHeaderView = null;
    @BindView(R.id.progressBar) ProgressBar mProgressBar = null;
    @BindView(R.id.LinearLayout1) LinearLayout mList = null;
    @BindView(R.id.lookTalkTop) RelativeLayout lookTalkTop = null;

    /**
     * Template for analytics events; while it is null, neither the rows nor the link button send
     * events. It must be set before setInfo for the rows to receive it.
     */
    protected AnalyticsUtils.EventTrackInterface analyticsEventTrackData = null;

    public TalkIndexView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public TalkIndexView(Context context){
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TalkIndexView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers the API fields this panel needs: the list-level fields, plus the row fields under
     * the "talks" child, because each row renders one entry of that array.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        TalkList.addRequiredApiFieldParameters(limiter);
        TalkListRowView.addRequiredApiFieldParameters(limiter.get("talks"));
    }

    public void hideProgress(){
        showProgress(false);
    }

    /**
     * Inflating and binding must come before the header setup below, because mHeaderView is still
     * null until ButterKnife.bind fills it. The margin values are passed to ViewUtil together with
     * the relative density read from PrcmDisplay.
     */
    public void init(){
        Context context = new PrcmContextWrapper(getContext());
        View.inflate(context, getViewLayout(), this);
        ButterKnife.bind(this, this);
        float density = PrcmDisplay.getRelativeDensity(getContext());
        //タイトル部設定
        mHeaderView.setInfo(R.drawable.ic_talk_balloon, "おすすめトーク");
        ViewUtil.setLeftMargin(mHeaderView.getTitle(), 8.0f, density);
        ViewUtil.setLeftMargin(mHeaderView.getTitleLeftIcon(), 9.0f, density);
        ViewUtil.setBottomMargin(mHeaderView.getBorder(), 10.0f, density);

    }

    public int getViewLayout(){
        return R.layout.view_talk_index_layout;
    }


    /**
     * Opens the talk top screen first. It then sets the "click_talk_top" action on a new
     * EventTrackData built from the template, rather than on the template itself.
     */
    @OnClick(R.id.lookTalkTop) public void onClickButton(View btn) {
        Intent intent = new PrcmActivityLauncher(getContext()).showTalkTopActivityIntent();
        getContext().startActivity(intent);
        //イベント送信
        if (analyticsEventTrackData != null) {
            AnalyticsUtils.EventTrackData data = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
            data.setAction("click_talk_top");
            AnalyticsUtils.getInstance().trackEvent(data);
        }
    }

    public void setAnalyticsEventTrackData(AnalyticsUtils.EventTrackInterface data) {
        this.analyticsEventTrackData = data;
    }

    /**
     * 設定値からtalklist情報をもとにトーク用のビューを作成
     * @param talkList
     */
    public void setInfo(TalkList talkList){
        // Hides the link and clears the old rows first, so a null or empty list leaves the panel
        // with no rows and no link button.
        lookTalkTop.setVisibility(View.GONE);
        if(mList.getChildCount() > 0){
            mList.removeAllViews();
        }
        if(talkList == null){
            return;
        }

        // The number of rows is capped at three; this check returns when the list has zero
        // entries.
        if (Math.min(talkList.getCount(), 3) == 0) {
            return;
        }

        // A single EventTrackData with the action "click_talk_recommend" is shared by every row
        // built below.
        AnalyticsUtils.EventTrackData data = null;
        if (analyticsEventTrackData != null) {
            data = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
            data.setAction("click_talk_recommend");
        }

        // For example, a list of 5 talks yields rows for indexes 0, 1 and 2, and a list of 2 talks
        // yields two rows. Only the row at index 0 shows its top line.
        for(int i=0;i<Math.min(3, talkList.getCount());i++) {
            final TalkDetailResult talkDetailResult = talkList.getAt(i);
            TalkListRowView talkListRow = new TalkListRowView(getContext());
            talkListRow.setTalkDetail(talkDetailResult);
            if (data != null) {
                talkListRow.setAnalyticsEventTrackData(data);
            }

            if(i == 0){
                talkListRow.showTopLine();
            }
            else{
                talkListRow.hideTopLine();
            }
            mList.addView(talkListRow);
        }
        // Reached only after at least one row has been added, so the link appears only together
        // with rows.
        lookTalkTop.setVisibility(View.VISIBLE);
        requestLayout();
    }

    public void showProgress(){
        showProgress(true);
    }

    /**
     * Progress and content exclude each other. Passing true shows only the spinner. Passing false
     * shows the list and the link, even if setInfo has added no rows.
     */
    public void showProgress(boolean visible){
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mList.setVisibility(visible ? View.GONE : View.VISIBLE);
        lookTalkTop.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
