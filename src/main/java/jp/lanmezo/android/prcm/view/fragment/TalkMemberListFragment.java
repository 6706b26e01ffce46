/*
 * Shows the members of one talk as a list, each row with a thumbnail, a nickname and a block
 * button, followed by a footer row that opens the blocked-member list for the same talk. The talk
 * detail lives in the fragment arguments; onCreateListResult, createAdapter and the footer link
 * all read it back, so setTalkDetailArgument must run before the list is built. createAdapter
 * gives the talk detail to the adapter, which passes it to each TalkMemberRowView it creates, and
 * rows receive their profile on bind. After a block, the row's listener empties the result list,
 * notifies the adapter and calls initialLoad(true).
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmLinkListActivity;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkMemberList;
import jp.lanmezo.android.prcm.api.data.list.TalkMemberListResultV2;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.TalkMemberBlockImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class TalkMemberListFragment extends ListResultGridFragment<ProfileApiResult, TalkMemberListResultV2> {
    private static final String PARAM_KEY_TALK_DETAIL = "talk_detail";


    /**
     * Footer view cached after its first build, so repeated calls to getShowBlockedListLinkView
     * return the same instance.
     */
    private LinearLayout showBlockedListLinkView = null;

    public LinearLayout getShowBlockedListLinkView() {
        if (showBlockedListLinkView == null) {
            // The cast needs the host activity to implement PrcmActivityInterfaceV2; otherwise a
            // ClassCastException is thrown here.
            ShowTalkMemberBlockedListActivityLinkRowView linkRow = new ShowTalkMemberBlockedListActivityLinkRowView((PrcmActivityInterfaceV2) this.getActivity());
            // The sizes below multiply unit values by this density and truncate to int; with a
            // density of 1.5 the row is 99 px tall, the separator 1 px and the left padding 30 px.
            float density = PrcmDisplay.getRelativeDensity(this.getContext());

            RelativeLayout.LayoutParams separatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (int) (1 * density));
            RelativeLayout.LayoutParams linkRowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (66 * density));
            showBlockedListLinkView = new LinearLayout(this.getContext());
            showBlockedListLinkView.setOrientation(LinearLayout.VERTICAL);

            linkRow.setPadding((int) (20 * density), 0, 0, 0);
            linkRow.setBackgroundColor(getResources().getColor(R.color.white));
            // The link row is added first and the separator second, so in the vertical layout the
            // separator sits below the row.
            showBlockedListLinkView.addView(linkRow, linkRowLayoutParams);
            showBlockedListLinkView.addView(new PrcmLinkListActivity.RowSeparatorView(this.getContext()), separatorLayoutParams);
        }

        return showBlockedListLinkView;

    }

    public TalkDetailResult getTalkDetailArgument() {
        return (TalkDetailResult) this.getParcelableArgument(PARAM_KEY_TALK_DETAIL);
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // The list RecyclerView comes from the base fragment's createListRecyclerView helper.
        RecyclerView gridView = this.createListRecyclerView();
        return gridView;
    }


    @Override
    public void onListChanged() {
        super.onListChanged();
        getListResultAdapter().notifyListChanged();
    }

    public void setTalkDetailArgument(TalkDetailResult talkDetail) {
        this.setParcelableArgument(PARAM_KEY_TALK_DETAIL, talkDetail);
    }

    @Override
    public void setSubViews() {
        // The blocked-list link is attached as the list footer, below the member rows.
        this.addFooter(this.getShowBlockedListLinkView());
    }

    @Override
    public RecyclerView.Adapter createAdapter(TalkMemberListResultV2 list) {
        // setTalkDetail runs right after construction and before any row exists, because
        // onCreateView reads the adapter's talkDetail field at the moment a row is made and the
        // row keeps that value in a final field.
        TalkMemberListAdapter adapter = new TalkMemberListAdapter(this.getContext(), this.getResultList());
        adapter.setTalkDetail(this.getTalkDetailArgument());
        return adapter;
    }

    @Override
    public TalkMemberListResultV2 onCreateListResult() {
        // The limiter is built with false and given the fields TalkMemberList requires; the result
        // carries it with the access key and the talk id, and getTalkDetailArgument() must be
        // non-null here.
        ApiFieldParameterLimiter apiFieldLimiter = new ApiFieldParameterLimiter(false);
        TalkMemberList.addRequiredApiFieldParameters(apiFieldLimiter, true);
        TalkMemberListResultV2 result = new TalkMemberListResultV2(getApiAccessKey(), this.getTalkDetailArgument().getTalkId(), apiFieldLimiter);
        return result;
    }

    public class TalkMemberListAdapter extends ListResultRecyclerAdapterV2<TalkMemberListResultV2, ProfileApiResult> {
        private TalkDetailResult talkDetail;

        public TalkMemberListAdapter(Context context, TalkMemberListResultV2 list) {
            super(context, list);

            this.addListener(new ViewListener<ProfileApiResult>() {

                @Override
                public boolean onTestViewType(int viewType) {
                    // Returning true for every view type lets this one listener create and bind
                    // all rows.
                    return true;
                }

                @Override
                public View onCreateView() {
                    // The talk detail is read from the adapter field at call time, so it is
                    // whatever setTalkDetail last stored.
                    return new TalkMemberRowView(TalkMemberListFragment.this.getContext(), TalkMemberListAdapter.this.talkDetail);
                }

                @Override
                public void onBind(View view, ProfileApiResult data, int index) {
                    ((TalkMemberRowView) view).setProfile(data);
                }
            });
        }

        public void setTalkDetail(TalkDetailResult talkDetail) {
            this.talkDetail = talkDetail;
        }


    }

    public class ShowTalkMemberBlockedListActivityLinkRowView extends PrcmLinkListActivity.LinkRowView {


        public ShowTalkMemberBlockedListActivityLinkRowView(PrcmActivityInterfaceV2 activity) {
            super(activity, "外したユーザーリスト");
        }

        @Override
        public void initialize() {
            // Adds a right-arrow image 20 units wide at full row height, with 10-unit top and
            // bottom margins and an 8-unit right margin, all scaled by density.
            float density = PrcmDisplay.getRelativeDensity(this.getContext());
            ImageView imageView = new ImageView(this.getContext());
            imageView.setImageResource(R.drawable.ico_rightarrow);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int) (20 * density),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageViewLayoutParams.bottomMargin = imageViewLayoutParams.topMargin = (int) (10 * density);
            imageViewLayoutParams.rightMargin = (int) (8 * density);

            this.addView(imageView, imageViewLayoutParams);
        }

        @Override
        public void onClick() {
            // Opens the blocked-member list activity for the same talk detail this fragment was
            // given.
            TalkMemberListFragment.this.startActivity(TalkMemberListFragment.this.getActivityLauncher().showTalkMemberBlockedListActivityIntent(TalkMemberListFragment.this.getTalkDetailArgument()));
        }

    }

    public class TalkMemberRowView extends RelativeLayout {

        private final PrcmActivityLauncher launcher;
        private final TalkDetailResult talkDetail;
        private ProfileApiResult profile;

        public TalkMemberRowView(Context context, TalkDetailResult talkDetail) {
            super(context);
            // The launcher opens a profile activity when the user image or name is tapped.
            this.launcher = new PrcmActivityLauncher(this.getContext());
            this.talkDetail = talkDetail;
            LayoutInflater.from(context).inflate(R.layout.v2_talk_member_list_row, this);
            this.findViewById(R.id.imageViewBlockBtn).setVisibility(View.GONE);
            // The row starts with the block button hidden and in the loading state until
            // setProfile supplies a profile.
            this.initializeLoading();
        }


        /**
         * Fills the row from the profile field: shows image and button, sets thumbnail and name,
         * attaches the profile click listener, then decides whether the block button stays.
         */
        private void initialize() {
            this.findViewById(R.id.imageViewUser).setVisibility(View.VISIBLE);
            this.findViewById(R.id.imageViewBlockBtn).setVisibility(View.VISIBLE);
            this.setUserThumbnail(profile);
            this.setUserName(profile);
            if (profile != null) {

                UserOnClickListener userImageOnClickListener = new UserOnClickListener();
                this.findViewById(R.id.imageViewUser).setOnClickListener(userImageOnClickListener);
                this.findViewById(R.id.textViewUserName).setOnClickListener(userImageOnClickListener);

                // The talk's own profile cannot be blocked
                if (talkDetail.getProfile() != null && profile.getViewUserId() !=
                        this.talkDetail.getProfile().getViewUserId()) {
                    this.findViewById(R.id.imageViewBlockBtn).setVisibility(View.VISIBLE);
                    TalkMemberBlockImageButton blockBtn = (TalkMemberBlockImageButton) this.findViewById(R.id.imageViewBlockBtn);

                    blockBtn.setData(talkDetail, profile);
                    // After a block through this button, this listener reloads the whole list.
                    blockBtn.setOnPostExecuteClickListener(new TalkMemberBlockOnClickListener());

                } else {
                    // Hidden when the talk has no profile or this member is the talk's own
                    // profile.
                    this.findViewById(R.id.imageViewBlockBtn).setVisibility(View.GONE);
                }


            } else {
                this.findViewById(R.id.imageViewBlockBtn).setVisibility(View.GONE);
            }

        }

        private void initializeLoading() {
            this.findViewById(R.id.imageViewUser).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.textViewUserName)).setText("読み込み中");
            this.findViewById(R.id.imageViewBlockBtn).setVisibility(View.GONE);
        }

        /**
         * Only a non-null profile redraws the row. With null, the row returns to the loading
         * placeholder.
         */
        public void setProfile(ProfileApiResult profile) {
            this.profile = profile;
            if (profile != null) {
                this.initialize();
            } else {
                this.initializeLoading();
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
                // A null profile passes a null path to setProfileImage; an
                // ApiResultReducedException from getThumbnail falls back to the default user icon
                // and logs the stack trace.
                String path = (null != profile) ? profile.getThumbnail(this.getContext()).getUrl() : null;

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
                    // If the launcher throws AnonymousDataException, nothing opens and the
                    // exception is only logged.
                    TalkMemberRowView.this.getContext().startActivity(launcher.showProfileActivityIntent(profile));
                } catch (AnonymousDataException e) {
                    Log.printStackTrace(e);
                }
            }
        }

        // Reloads the list from scratch after a member was blocked
        public class TalkMemberBlockOnClickListener implements OnClickListener {

            private TalkMemberBlockOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                // The list is cleared and the adapter is notified before initialLoad, so the
                // blocked member no longer appears among the reloaded rows.
                TalkMemberListFragment.this.getResultList().clear();
                TalkMemberListFragment.this.getListResultAdapter().notifyListChanged();
                TalkMemberListFragment.this.getResultList().initialLoad(true);
            }
        }

    }
}
