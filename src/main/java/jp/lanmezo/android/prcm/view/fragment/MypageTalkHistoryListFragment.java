package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import jp.lanmezo.android.prcm.adapter.TalkListAdapter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkHistoryListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.view.ListHeaderWithTypeSwitchAndCountView;
import jp.lanmezo.android.prcm.view.LookTalkTopView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

/**
 * The talks the signed-in user has viewed, newest first, in the talk tab of My page. It shares the
 * count header of the joined list with the "閲覧履歴" button active; the "参加中" button posts an
 * event that MypageTalkListFragment answers by showing the joined list again. A link to the talk
 * top follows the list once the first page has arrived.
 */
public class MypageTalkHistoryListFragment extends ListResultGridFragment<TalkDetailResult, TalkHistoryListResultV2> {

    private HeaderView headerView;
    private LookTalkTopView footerView;

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // a span count of 1 lays the talks out as a single-column list
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        RecyclerView view = new RecyclerView(getContext());
        view.setLayoutManager(layoutManager);
        setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void setSubViews() {
        headerView = new HeaderView(getContext());
        addHeader(headerView);

        footerView = new LookTalkTopView(getContext());
        AnalyticsUtils.EventTrackData trackData = new AnalyticsUtils.EventTrackData(this);
        trackData.setCategory("talk");
        trackData.setAction("click_talk_top");
        trackData.setLabel("history_talk_list");
        footerView.setAnalyticsEventTrackData(trackData);
        footerView.setVisibility(View.GONE);
        addFooter(footerView);
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        getListResultAdapter().notifyListChanged();
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> result) {
        super.onRequestSuccess(result);
        headerView.setCountText(getResultList().getTotalCount());
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.Adapter createAdapter(TalkHistoryListResultV2 resultList) {
        return new TalkListAdapter(getContext(), getResultList(), false);
    }

    @Override
    public TalkHistoryListResultV2 onCreateListResult() {
        return new TalkHistoryListResultV2(getApiAccessKey());
    }

    public static class HeaderView extends ListHeaderWithTypeSwitchAndCountView {

        public HeaderView(Context context) {
            super(context);
        }

        @Override
        public void inflate(Context context) {
            super.inflate(context);
            getCountLabel().setText("閲覧したトーク");
            getTypeButton1().setText("参加中");
            getTypeButton2().setText("閲覧履歴");
            getTypeButton1().setOnClickListener(view -> EventBus.getDefault().post(new TalkJoinedTypeButtonClickedEvent(view)));
        }

        @Override
        public void init() {
            // this list is the second type
            setViewActive(getTypeButton1(), false);
            setViewActive(getTypeButton2(), true);
        }

        /** Carries the clicked button; MypageTalkListFragment reacts to the event type. */
        public static class TalkJoinedTypeButtonClickedEvent {

            private final View view;

            public TalkJoinedTypeButtonClickedEvent(View view) {
                this.view = view;
            }

            public View getView() {
                return view;
            }
        }
    }
}
