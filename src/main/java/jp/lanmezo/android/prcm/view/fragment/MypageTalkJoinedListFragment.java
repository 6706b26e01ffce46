/*
 * Shows the talks a user has joined as a one-column grid with a count header, an explore-talks
 * footer and an empty-state footer. The list result comes from a joined-talk request built from
 * the fragment's API access key. setSubViews creates the header and both footers and keeps them in
 * fields. Each successful request writes the total into the header and shows exactly one footer:
 * the empty-state one when the total is zero, the explore one otherwise. The header's history
 * button only posts an EventBus event.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.adapter.TalkListAdapter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkJoinedListResultV2;
import jp.lanmezo.android.prcm.api.data.list.TalkMyJoinedListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.view.ListHeaderWithTypeSwitchAndCountView;
import jp.lanmezo.android.prcm.view.LookTalkTopView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class MypageTalkJoinedListFragment extends ListResultGridFragment<TalkDetailResult, TalkJoinedListResultV2> {

    /**
     * These three stay null until setSubViews runs; onRequestSuccess dereferences all of them.
     */
    private HeaderView headerView;
    private LookTalkTopView footerView;
    private EmptyFooterView emptyFooterView;

    /**
     * Reads the viewed user's id from the API access key, not from fragment arguments.
     */
    public int getViewUserIdArgument() {
        return getApiAccessKey().viewUserId;
    }

    public EmptyFooterView onCreateEmptyFooterView() {
        EmptyFooterView view = new EmptyFooterView(this);
        // Starts hidden so it cannot appear before the first successful request decides which
        // footer to show.
        view.setVisibility(View.GONE);
        return view;
    }

    public LookTalkTopView onCreateFooterView() {
        LookTalkTopView view = new LookTalkTopView(getContext());
        // Tags taps on the explore footer with category talk, action click_talk_top and label
        // join_talk_list.
        AnalyticsUtils.EventTrackData trackData = new AnalyticsUtils.EventTrackData(this);
        trackData.setCategory("talk");
        trackData.setAction("click_talk_top");
        trackData.setLabel("join_talk_list");
        view.setAnalyticsEventTrackData(trackData);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // A span count of 1 gives a single-column grid, and the same manager is handed to the base
        // class through setLayoutManager.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 1);
        RecyclerView view = new RecyclerView(getContext());
        view.setLayoutManager(layoutManager);
        setLayoutManager(layoutManager);
        return view;
    }

    public HeaderView onCreateHeaderView() {
        return new HeaderView(getContext());
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        // Adapterを更新
        getListResultAdapter().notifyListChanged();
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> result) {
        super.onRequestSuccess(result);
        headerView.setCountText(getResultList().getTotalCount());
        // For example, a total of 0 shows only the empty footer with its watch button, while a
        // total of 3 shows only the explore footer.
        if (getResultList().getTotalCount() == 0){
            footerView.setVisibility(View.GONE);
            emptyFooterView.setVisibility(View.VISIBLE);
        }else{
            footerView.setVisibility(View.VISIBLE);
            emptyFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSubViews() {
        // HeaderViewを設定する
        this.headerView = onCreateHeaderView();
        addHeader(headerView);
        // FooterViewを設定する
        this.emptyFooterView = onCreateEmptyFooterView();
        addFooter(emptyFooterView);
        this.footerView = onCreateFooterView();
        addFooter(footerView);
    }

    @Override
    public RecyclerView.Adapter createAdapter(TalkJoinedListResultV2 resultList) {
        TalkJoinedAdapter adapter = new TalkJoinedAdapter(getContext(), getResultList());
        // Turns on the adapter's owner-mark option for this list.
        adapter.setShowOwnerMark(true);
        return adapter;
    }

    @Override
    public TalkJoinedListResultV2 onCreateListResult() {
        TalkMyJoinedListRequestV2 apiRequest = new TalkMyJoinedListRequestV2(getApiAccessKey());
        return new TalkJoinedListResultV2(apiRequest);
    }

    /**
     * The constructor takes the fragment rather than a Context because the click handler reports
     * analytics against that fragment; this is why the lint warning for a non-standard view
     * constructor is suppressed.
     */
    @SuppressLint("ViewConstructor")
    public static class EmptyFooterView extends LinearLayout {

        private final MypageTalkJoinedListFragment fragment;

        public EmptyFooterView(MypageTalkJoinedListFragment fragment) {
            super(fragment.getContext());

            this.fragment = fragment;

            // The layout must be inflated into this LinearLayout before binding, so that the
            // button id can be found.
            View.inflate(fragment.getContext(), R.layout.v2_profile_talk_list_empty_view, this);

            // Binds with this view as both target and root, which installs the click listener for
            // the button below.
            ButterKnife.bind(this, this);
        }

        @OnClick(R.id.profile_talk_list_empty_button)
        public void onClickTalkWatchButton(View view) {
            // Opens the talk top screen, then logs the tap to Firebase and records a mypage /
            // click_talk_top event with the analytics tracker.
            PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
            getContext().startActivity(launcher.showTalkTopActivityIntent());
            FirebaseUtils.logEvent(getContext(), "mypage_click_talk_top");
            AnalyticsUtils.getInstance().trackEvent(new AnalyticsUtils.EventTrackData(fragment,
					"mypage",
					"click_talk_top", null, null));
        }
    }

    /**
     * The constructor is private, so only this fragment can create one, through createAdapter.
     */
    public class TalkJoinedAdapter extends TalkListAdapter {

        private TalkJoinedAdapter(Context context, ListResultV2<TalkDetailResult, ?> listResult) {
            super(context, listResult, false);
        }
    }

    public static class HeaderView extends ListHeaderWithTypeSwitchAndCountView {

        public HeaderView(Context context) {
            super(context);
        }

        @Override
        public void inflate(Context context) {
            super.inflate(context);

            // Relabels the parent header after the parent inflates it, so the count label and both
            // type buttons show this list's own texts.
            getCountLabel().setText("参加中トーク");
            getTypeButton1().setText("参加中");
            getTypeButton2().setText("閲覧履歴");
        }

        /**
         * Does not switch lists itself: it posts an event that carries the tapped view to the
         * default EventBus, for whichever subscriber is registered.
         */
        @OnClick(R.id.list_type_button_2)
        public void onTalkListTypeButtonHistoryClick(View view) {
            EventBus.getDefault().post(new TalkHistoryTypeButtonClickedEvent(view));
        }

        public static class TalkHistoryTypeButtonClickedEvent {

            private final View view;

            public TalkHistoryTypeButtonClickedEvent(View view) {
                this.view = view;
            }

            public View getView() {
                return view;
            }
        }
    }
}
