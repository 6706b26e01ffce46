/*
 * Reuses the joined-talk list of MypageTalkJoinedListFragment to show another user's profile. The
 * list request is built with the view user id from the arguments, and the header hides its list
 * type button row. Callers set the id through setViewUserIdArgument before the list result is
 * created.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.view.View;

import jp.lanmezo.android.prcm.api.data.list.TalkJoinedListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.TalkJoinedListResultV2;

public class ProfileTalkJoinedListFragment extends MypageTalkJoinedListFragment {

    public static final String ARG_KEY_VIEW_USER_ID = "view_user_id";

    @Override
    public int getViewUserIdArgument() {
        return getIntArgument(ARG_KEY_VIEW_USER_ID);
    }

    @Override
    public MypageTalkJoinedListFragment.HeaderView onCreateHeaderView() {
        return new ProfileTalkJoinedListFragment.HeaderView(getContext());
    }

    public void setViewUserIdArgument(int viewUserId) {
        setIntArgument(ARG_KEY_VIEW_USER_ID, viewUserId);
    }

    @Override
    public TalkJoinedListResultV2 onCreateListResult() {
        // The request combines the API access key with the view user id read from the arguments.
        final TalkJoinedListRequestV2 request = new TalkJoinedListRequestV2(getApiAccessKey(), getViewUserIdArgument());
        return new TalkJoinedListResultV2(request);
    }


    public static class HeaderView extends MypageTalkJoinedListFragment.HeaderView {

        public HeaderView(Context context) {
            super(context);
        }

        @Override
        public void inflate(Context context) {
            super.inflate(context);

            // GONE takes the type switch out of the layout entirely, so it leaves no empty space.
            getListTypeButtonLayout().setVisibility(View.GONE);
        }

    }

}
