/*
 * Shows the members blocked in one talk as a single-column list, each row with the member's
 * thumbnail, nickname and an unblock button. The talk detail travels in the fragment arguments:
 * setTalkDetailArgument stores it, and both onCreateListResult and createAdapter read it back, so
 * it must be set before the list is created. The adapter builds one TalkMemberBlockedRowView per
 * row and hands it a profile on bind. After an unblock, the row's listener empties the fragment's
 * result list and grid view and loads the list again with initialLoad(true).
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkMemberBlockedList;
import jp.lanmezo.android.prcm.api.data.list.TalkMemberBlockedListResultV2;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.TalkMemberUnBlockImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class TalkMemberBlockedListFragment extends ListResultGridFragment<ProfileApiResult, TalkMemberBlockedListResultV2> {
    /**
     * Argument key shared by getTalkDetailArgument and setTalkDetailArgument, so both read and
     * write the same Parcelable slot.
     */
    private static final String PARAM_KEY_TALK_DETAIL = "talk_detail";

    public TalkDetailResult getTalkDetailArgument() {
        return (TalkDetailResult) this.getParcelableArgument(PARAM_KEY_TALK_DETAIL);
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // A span count of 1 gives one column, so the grid lays rows out like a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The same manager is also passed to setLayoutManager, so the fragment holds the very
        // instance attached to this RecyclerView.
        setLayoutManager(layoutManager);
        return recyclerView;
    }


    @Override
    public void onListChanged() {
        super.onListChanged();
        // After the base handling, the adapter is told the list changed so its rows are rebound to
        // the new contents.
        getListResultAdapter().notifyListChanged();
    }

    public void setTalkDetailArgument(TalkDetailResult talkDetail) {
        this.setParcelableArgument(PARAM_KEY_TALK_DETAIL, talkDetail);
    }

    @Override
    public RecyclerView.Adapter createAdapter(TalkMemberBlockedListResultV2 list) {
        return new TalkMemberBlockedAdapter(getContext(), this.getTalkDetailArgument(), list);
    }

    @Override
    public TalkMemberBlockedListResultV2 onCreateListResult() {
        // The limiter is built with false and then given the fields TalkMemberBlockedList
        // requires; the result carries it with the access key and the talk id.
        // getTalkDetailArgument() must be non-null here, or getTalkId() throws a
        // NullPointerException.
        ApiFieldParameterLimiter apiFieldLimiter = new ApiFieldParameterLimiter(false);
        TalkMemberBlockedList.addRequiredApiFieldParameters(apiFieldLimiter, true);
        TalkMemberBlockedListResultV2 result = new TalkMemberBlockedListResultV2(getApiAccessKey(), this.getTalkDetailArgument().getTalkId(), apiFieldLimiter);
        return result;
    }

    public class TalkMemberBlockedAdapter extends ListResultRecyclerAdapterV2<TalkMemberBlockedListResultV2, ProfileApiResult> {
        public TalkMemberBlockedAdapter(Context context, final TalkDetailResult talkDetail, TalkMemberBlockedListResultV2 list) {
            super(context, list);
            this.addListener(new ViewListener<ProfileApiResult>() {

                @Override
                public boolean onTestViewType(int viewType) {
                    // Returning true for every view type makes this single listener create and
                    // bind every row.
                    return true;
                }

                @Override
                public View onCreateView() {
                    // The talkDetail captured from the constructor goes to each row, so all rows
                    // compare members against the same talk.
                    return new TalkMemberBlockedRowView(TalkMemberBlockedListFragment.this.getContext(), talkDetail);
                }

                @Override
                public void onBind(View view, ProfileApiResult data, int index) {
                    ((TalkMemberBlockedRowView) view).setProfile(data);
                }
            });
        }
    }

    public class TalkMemberBlockedRowView extends RelativeLayout {


        private final TalkDetailResult talkDetail;
        /**
         * Field initializers run after super(context), so getContext() already returns the row's
         * context here.
         */
        private final PrcmActivityLauncher launcher = new PrcmActivityLauncher(this.getContext());
        private ProfileApiResult profile;

        public TalkMemberBlockedRowView(Context context, TalkDetailResult talkDetail) {
            super(context);
            this.talkDetail = talkDetail;
            LayoutInflater.from(context).inflate(R.layout.v2_talk_member_blocked_list_row, this);
            // The row starts with the unblock button hidden and in the loading state until
            // setProfile supplies a profile.
            this.findViewById(R.id.imageViewUnBlockBtn).setVisibility(View.GONE);
            this.initializeLoading();
        }


        /**
         * Fills the row from the profile field: shows image and button, sets thumbnail and name,
         * then decides whether the unblock button stays visible.
         */
        private void initialize() {
            this.findViewById(R.id.imageViewUser).setVisibility(View.VISIBLE);
            this.findViewById(R.id.imageViewUnBlockBtn).setVisibility(View.VISIBLE);
            this.setUserThumbnail(profile);
            this.setUserName(profile);
            if (profile != null) {

                UserOnClickListener userImageOnClickListener = new UserOnClickListener();
                this.findViewById(R.id.imageViewUser).setOnClickListener(userImageOnClickListener);
                this.findViewById(R.id.textViewUserName).setOnClickListener(userImageOnClickListener);

                // The talk's own profile cannot be unblocked
                if (profile.getViewUserId() != this.talkDetail.getProfile().getViewUserId()) {
                    this.findViewById(R.id.imageViewUnBlockBtn).setVisibility(View.VISIBLE);
                    TalkMemberUnBlockImageButton unBlockBtn = (TalkMemberUnBlockImageButton) this.findViewById(R.id.imageViewUnBlockBtn);

                    unBlockBtn.setData(talkDetail, profile);
                    // After an unblock through this button, this listener reloads the whole list,
                    // so the unblocked member drops out.
                    unBlockBtn.setOnPostExecuteClickListener(new TalkMemberUnBlockOnClickListener());

                } else {
                    this.findViewById(R.id.imageViewUnBlockBtn).setVisibility(View.GONE);
                }


            } else {
                this.findViewById(R.id.imageViewUnBlockBtn).setVisibility(View.GONE);
            }

        }

        private void initializeLoading() {
            this.findViewById(R.id.imageViewUser).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.textViewUserName)).setText("読み込み中");
            this.findViewById(R.id.imageViewUnBlockBtn).setVisibility(View.GONE);
        }

        /**
         * A null profile changes nothing on screen, so the row keeps whatever it showed before:
         * the loading state, or an earlier profile's content.
         */
        public void setProfile(ProfileApiResult profile) {
            this.profile = profile;

            if (profile != null) {
                this.initialize();
            }

        }

        public void setUserName(ProfileApiResult profile) {
            TextView textViewUserName = (TextView) this.findViewById(R.id.textViewUserName);
            // A null profile shows the fixed fallback text instead of a nickname.
            String userName = null != profile ? profile.getNickName() : "登録していないユーザー";
            textViewUserName.setText(userName);
        }

        public void setUserThumbnail(ProfileApiResult profile) {
            ImageView _imageViewUser = (ImageView) this.findViewById(R.id.imageViewUser);
            try {
                // A null profile passes a null path to setProfileImage; if getThumbnail throws
                // ApiResultReducedException, the default user icon is shown and the stack trace
                // logged.
                String path = null != profile ? profile.getThumbnail(this.getContext()).getUrl() : null;

                PrcmViewUtil.setProfileImage(this.getContext(), _imageViewUser, path);
            } catch (ApiResultReducedException e) {
                _imageViewUser.setImageResource(R.drawable.ic_user_default);
                Log.printStackTrace(e);
            }
        }

        public class UserOnClickListener implements OnClickListener {

            private UserOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                try {
                    // If the launcher throws AnonymousDataException, no activity opens and the
                    // exception is only logged.
                    TalkMemberBlockedRowView.this.getContext().startActivity(launcher.showProfileActivityIntent(profile));
                } catch (AnonymousDataException e) {
                    Log.printStackTrace(e);
                }
            }
        }

        // Reloads the list from scratch after a member was unblocked
        public class TalkMemberUnBlockOnClickListener implements OnClickListener {

            private TalkMemberUnBlockOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                // The result list is emptied and every child view removed from the grid before
                // initialLoad(true) fetches the list again.
                TalkMemberBlockedListFragment.this.getResultList().clear();
                TalkMemberBlockedListFragment.this.getGridView().removeAllViews();
                TalkMemberBlockedListFragment.this.getResultList().initialLoad(true);
            }
        }
    }

}
