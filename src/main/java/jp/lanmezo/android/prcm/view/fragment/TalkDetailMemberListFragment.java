/*
 * Lists the members of the talk passed as an argument in a three-column grid, with swipe refresh
 * turned off. The list result is built from that talk's id, and the adapter passes the talk to
 * each cell so a cell can show an owner badge. Each cell starts in a loading state and fills in a
 * thumbnail, a nickname, the owner badge and a follow button once setUser receives a profile.
 * Tapping a filled cell opens that member's profile. An empty list adds one full-width footer
 * message.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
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
import jp.lanmezo.android.prcm.view.buttons.TalkUserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class TalkDetailMemberListFragment extends ListResultGridFragment<ProfileApiResult, TalkMemberListResultV2> {

    /**
     * Argument key for the talk whose members are listed. Both the list request and the adapter
     * read it.
     */
    private static final String PARAM_KEY_TALK_DETAIL_RESULT = "talk_detail";

    private static final String PARAM_KEY_TALK_MEMBER_LIST = "talk_member_list";

    /**
     * The grid's column count, which is also the span that headers and footers take so they fill a
     * whole row.
     */
    private static final int ROW = 3;

    /**
     * The footer-count check stops repeated empty notifications from stacking several messages.
     */
    private void showEmptyMessage() {
        if (footerCount() == 0) {
            addFooter(new TalkMemberEmptyView(getPrcmContext()));
        }
    }

    /**
     * Positions before the headers, and positions from size plus header onward when a footer
     * exists, take the full row. Every member takes one column. Example with 1 header, 5 members
     * and 1 footer: position 0 gives 3, positions 1 to 5 give 1 each, and position 6 gives 3.
     */
    private GridLayoutManager.SpanSizeLookup snapSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                int size = getResultList().localSize();
                int header = headerCount();
                int footer = footerCount();
                if (position - header < 0) {
                    return ROW;
                }
                if ((footer > 0) && (size + header) <= position) {
                    return ROW;
                }
                return 1;
            }
        };
    }

    public TalkDetailResult getTalkDetailResultArgument() {
        return (TalkDetailResult) getParcelableArgument(PARAM_KEY_TALK_DETAIL_RESULT);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super so the base class's own setup in onCreate cannot undo it.
        setEnableSwipeRefresh(false);
    }

    @Override
    public RecyclerView onCreateGridView(final Bundle savedInstanceState) {
        GridLayoutManager manager = new GridLayoutManager(getPrcmContext(), ROW);
        manager.setSpanSizeLookup(snapSizeLookup());

        RecyclerView recyclerView = new RecyclerView(getPrcmContext());
        recyclerView.setLayoutManager(manager);
        setLayoutManager(manager);

        return recyclerView;
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        getListResultAdapter().notifyListChanged();

        // Checks the locally loaded count after the adapter refresh, so the message appears when
        // nothing has been loaded.
        if (getResultList().localSize() == 0) {
            showEmptyMessage();
        }
    }

    @Override
    public void reload() {
        // Restarts the list's initial load instead of using the inherited reload.
        getResultList().initialLoad(true);
    }

    public void setTalkDetailResultArgument(final TalkDetailResult talkDetailResult) {
        setParcelableArgument(PARAM_KEY_TALK_DETAIL_RESULT, talkDetailResult);
    }

    @Override
    public RecyclerView.Adapter createAdapter(final TalkMemberListResultV2 talkMemberListResultV2) {
        return new TalkMemberListAdapter(getPrcmContext(), talkMemberListResultV2, getTalkDetailResultArgument());
    }

    @Override
    public TalkMemberListResultV2 onCreateListResult() {
        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter(false);
        TalkMemberList.addRequiredApiFieldParameters(apiFieldParameterLimiter, true);
        // Uses the talk id from the argument, so setTalkDetailResultArgument must be called before
        // the list is created.
        return new TalkMemberListResultV2(getApiAccessKey(), getTalkDetailResultArgument().getTalkId(), apiFieldParameterLimiter);
    }

    public class TalkMemberListAdapter extends ListResultRecyclerAdapterV2<TalkMemberListResultV2, ProfileApiResult> {

        private final TalkDetailResult talkDetail;

        private TalkMemberListAdapter(final Context context, final TalkMemberListResultV2 talkMemberListResultV2, final TalkDetailResult talkDetail) {
            super(context, talkMemberListResultV2);
            this.talkDetail = talkDetail;

            addListener(new TalkMemberListAdapterListener());
        }

        public class TalkMemberListAdapterListener implements ViewListener<ProfileApiResult> {
            private TalkMemberListAdapterListener() {}

            @Override
            public void onBind(final View view, final ProfileApiResult t, final int position) {

                // The cast holds because onCreateView below always creates a TalkDetailMemberView
                // and onTestViewType accepts every view type.
                TalkDetailMemberView memberView = (TalkDetailMemberView) view;
                memberView.setUser(t);
            }

            @Override
            public TalkDetailMemberView onCreateView() {
                return new TalkDetailMemberView(TalkDetailMemberListFragment.this.getPrcmContext(), talkDetail);
            }

            @Override
            public boolean onTestViewType(final int viewType) {
                return true;
            }
        }
    }

    public static class TalkMemberEmptyView extends AppCompatTextView {

        public TalkMemberEmptyView(final Context context) {
            super(context);

            setText("このトークに参加しているメンバーはいません。");
            setGravity(Gravity.CENTER);
        }
    }

    /**
     * Created only from code, because its constructor needs the talk as well as the context.
     */
    @SuppressLint("ViewConstructor")
    public static class TalkDetailMemberView extends RelativeLayout {

        private final TalkDetailResult talkDetail;
        private final PrcmActivityLauncher launcher;

        /**
         * Null until setUser receives a profile, and while null the cell shows the loading state
         * and ignores taps.
         */
        private ProfileApiResult user;

        public TalkDetailMemberView(final Context context, final TalkDetailResult talkDetail) {
            super(context);
            this.launcher = new PrcmActivityLauncher(context);
            this.talkDetail = talkDetail;
            LayoutInflater.from(context).inflate(R.layout.v2_talk_detail_member, this);
            setClickable(true);

            // The owner badge and follow button start hidden, and initialize reveals them only
            // when they apply.
            findViewById(R.id.imageViewOwnerIcon).setVisibility(View.INVISIBLE);
            findViewById(R.id.textViewOwner).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageViewFollowBtn).setVisibility(View.INVISIBLE);

            initializeLoading();
        }

        /**
         * Called only from setUser with a non-null user, so user can be dereferenced here.
         */
        private void initialize() {
            setUserThumbnail();
            setUserName();

            //オーナーであるかどうか
            if (talkDetail != null && talkDetail.getProfile().getViewUserId() == user.getViewUserId()) {
                findViewById(R.id.imageViewOwnerIcon).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewOwner).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.imageViewOwnerIcon).setVisibility(View.INVISIBLE);
                findViewById(R.id.textViewOwner).setVisibility(View.INVISIBLE);
            }

            // The follow button is bound to this profile before it is shown, and is hidden for
            // members who can't be followed.
            if (user != null && user.isUserFollowable(getContext())) {
                TalkUserFollowStateImageButton button = (TalkUserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
                button.setTargetProfile(user);
                button.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.imageViewFollowBtn).setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The thumbnail and follow button are set to GONE here rather than INVISIBLE, so they take
         * no space while loading.
         */
        private void initializeLoading() {

            findViewById(R.id.imageViewUser).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.textViewUserName)).setText("読み込み中");

            findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);
        }

        /**
         * Always reports the click as handled. A null user does nothing, and a profile intent that
         * fails with AnonymousDataException is only logged.
         */
        @Override
        public boolean performClick() {
            // ユーザーのプロフィールページへ遷移
            if (user == null) {
                return true;
            }
            try {
                getContext().startActivity(launcher.showProfileActivityIntent(user.getViewUserId()));
            } catch (AnonymousDataException e) {
                Log.printStackTrace(e);
            }
            return true;
        }

        /**
         * Also hides the owner badge on null, because initializeLoading leaves it as it was and a
         * recycled cell could still show it.
         */
        public void setUser(final ProfileApiResult user) {
            this.user = user;
            if (user != null) {
                initialize();
            } else {
                findViewById(R.id.imageViewOwnerIcon).setVisibility(View.INVISIBLE);
                findViewById(R.id.textViewOwner).setVisibility(View.INVISIBLE);
                initializeLoading();
            }
        }

        /**
         * Requires a non-null user.
         */
        public void setUserName() {
            ((TextView) findViewById(R.id.textViewUserName)).setText(user.getNickName());
        }

        public void setUserThumbnail() {
            ImageView thumbnailView = (ImageView) findViewById(R.id.imageViewUser);
            // Made visible again because initializeLoading sets it to GONE.
            thumbnailView.setVisibility(VISIBLE);
            try {
                String thumbnailUrl = user.getThumbnail(getContext()).getUrl();
                PrcmViewUtil.setProfileImage(getContext(), thumbnailView, thumbnailUrl);
            } catch (ApiResultReducedException e) {
                // Falls back to the default icon when the profile data lacks the thumbnail, so the
                // cell never shows an empty image.
                thumbnailView.setImageResource(R.drawable.ic_user_default);
                Log.printStackTrace(e);
            }
        }
    }
}
