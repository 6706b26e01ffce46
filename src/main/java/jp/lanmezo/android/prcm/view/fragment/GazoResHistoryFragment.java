/*
 * Shows the user's history of likes and comments as a single-column list with swipe refresh. The
 * adapter's one listener builds a GazoResHistoryRowView for every entry and passes the entry to
 * setHistory. setHistory fills the row only when the entry has both a picture and a profile. The
 * row shows a like or comment icon, the picture owner's image, which opens their profile, plus the
 * picture thumbnail, a follow button, the date, a coloured sentence and the comment text. Tapping
 * a row logs an event and opens the picture detail. A finished follow action rebinds the whole
 * adapter.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.data.GazoResHistoryApiResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.GazoResHistoryListResultV2;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

/**
 * いいね・コメントの履歴一覧
 */
public class GazoResHistoryFragment
        extends ListResultGridFragment<GazoResHistoryApiResult, GazoResHistoryListResultV2> {

    public GazoResHistoryFragment() {

    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {

        // One span, so entries stack in a single column.
        int span = 1;

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), span);

        final RecyclerView gridView = new RecyclerView(getContext());
        gridView.setLayoutManager(layoutManager);
        this.setLayoutManager(layoutManager);

        return gridView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Enabled before super.onCreateView so the flag is set while the base class builds the
        // view.
        setEnableSwipeRefresh(true);
        View root = super.onCreateView(inflater, container, savedInstanceState);

        return root;
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        // After the base class updates, the adapter rebinds its rows.
        this.getListResultAdapter().notifyListChanged();
    }

    @Override
    public void reload() {
        super.reload();
        // Every reload is followed by a rebind of the adapter.
        this.getListResultAdapter().notifyListChanged();
    }

    @Override
    public RecyclerView.Adapter createAdapter(GazoResHistoryListResultV2 apiResult) {
        return new GazoResHitoryAdapter(getContext(), apiResult);
    }

    @Override
    public GazoResHistoryListResultV2 onCreateListResult() {
        return new GazoResHistoryListResultV2(this.getApiAccessKey());
    }

    /**
     * The saved-state overload ignores the bundle and builds a fresh result with the API access
     * key, exactly like the no-argument version.
     */
    @Override
    public GazoResHistoryListResultV2 onCreateListResult(Bundle savedInstanceState) {
        return new GazoResHistoryListResultV2(this.getApiAccessKey());
    }

    /**
     * Binds each history entry into a row view through a single listener.
     */
    public class GazoResHitoryAdapter
            extends ListResultRecyclerAdapterV2<GazoResHistoryListResultV2, GazoResHistoryApiResult> {

        public GazoResHitoryAdapter(Context context, GazoResHistoryListResultV2 listResult) {
            super(context, listResult);

            addListener(new ViewListener<GazoResHistoryApiResult>() {

                @Override
                public boolean onTestViewType(int viewType) {
                    // Returns true for any view type, so every row is a GazoResHistoryRowView.
                    return true;
                }

                @Override
                public View onCreateView() {
                    return new GazoResHistoryRowView(GazoResHistoryFragment.this.getContext());
                }

                @Override
                public void onBind(View view,
                                   GazoResHistoryApiResult albumDetail,
                                   final int position) {

                    GazoResHistoryRowView layout = (GazoResHistoryRowView) view;
                    // setHistory does the null checks, so a partial entry reaches it unchanged.
                    layout.setHistory(albumDetail);
                }
            });
        }

    } // クラスEnd

    /**
     * One history row, inflated from gazo_res_history_row; it handles its own click by overriding
     * performClick.
     */
    public class GazoResHistoryRowView extends RelativeLayout {

        /**
         * The entry last passed to setHistory; performClick and the profile click listener read it
         * later.
         */
        private GazoResHistoryApiResult history;

        /**
         * Built once per row from the row's context and reused for every navigation the row
         * starts.
         */
        private final PrcmActivityLauncher launcher;

        public GazoResHistoryRowView(Context context) {
            super(context);
            this.launcher = new PrcmActivityLauncher(getContext());
            final LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.gazo_res_history_row, this);
            // Marked clickable so taps on the row reach the performClick override.
            this.setClickable(true);
        }

        public void setHistory(GazoResHistoryApiResult albumDetail) {

            // A null entry is ignored and the previously stored history stays.
            if (albumDetail == null)
                return;

            // Stored before the picture and profile checks, so performClick still works for an
            // entry with a picture but no profile; in that case initialize is skipped and the
            // child views are left as they were.
            this.history = albumDetail;

            if (this.history.getPicture() == null)
                return;

            if (this.history.getPicture().getProfile() == null)
                return;

            this.initialize();
        }

        /**
         * Relies on history, its picture and the picture's profile all being non-null, which
         * setHistory checks before calling this.
         */
        private void initialize() {

            // アイコン
            ImageView iconImageView = (ImageView)findViewById(R.id.imageViewContents);
            // The comment icon is used for comment entries; every other entry gets the like icon.
            iconImageView.setImageResource(this.history.isComment() ?
                R.drawable.ic_comment : R.drawable.ic_like_r);

            this.setProfileImage();
            this.setPictureImage();
            this.setFollowButton();
            this.setDateTextView();
            this.setTextView();
            this.setResTextView();
        }

        @Override
        public boolean performClick() {

            // With no entry or no picture bound, the click is reported as unhandled and nothing
            // opens.
            if (this.history == null)
                return false;

            if (this.history.getPicture() == null)
                return false;

            // The logged event name depends on whether the entry is a comment or a like.
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(
                    this.history.isComment() ? "click_comment_history" : "click_like_history"
            );
            getContext().startActivity(
                this.launcher.showPicDetailActivityIntent(this.history.getPicture())
            );
            return true;
        }

        private void setTextView() {

            TextView textView = (TextView) this.findViewById(R.id.textView);

            // Nickname and title are wrapped in a coloured font tag and joined into a Japanese
            // sentence, for example nickname A, title B and a comment give AさんのBにコメントしました。 with A
            // and B coloured after StringUtils.fromHtml turns the tags into spans.
            final String userName = "<font color=#40d0b6>" +
                this.history.getPicture().getProfile().getNickName() + "</font>";
            final String title = "<font color=#40d0b6>" +
                    this.history.getPicture().getTitle() + "</font>";
            final CharSequence spanned = StringUtils.fromHtml(
                    userName + "さんの" + title + "に" + (this.history.isComment() ? "コメント" : "いいね") + "しました。"
            );

            textView.setText(spanned);
        }

        private void setResTextView() {

            TextView textView = (TextView) this.findViewById(R.id.textViewRes);


            // The reply text is shown only for a comment whose text is non-empty; like entries and
            // empty comments hide the view, though the text is still set.
            final boolean isComment = this.history.isComment() && !this.history.getRes().isEmpty();
            textView.setVisibility(isComment ? View.VISIBLE : View.GONE);

            textView.setText(this.history.getRes());
        }

        private void setProfileImage() {
            PictureView imageView = (PictureView) this.findViewById(R.id.imageViewUser);
            // If getThumbnail throws ApiResultReducedException, neither the image nor the profile
            // click listener is set.
            try {
                imageView.setRoundedImagePrcmThumbnail(this.history.getPicture().getProfile()
                        .getThumbnail(getContext())
                        .getUrl());

                // クリック
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // An AnonymousDataException from building the profile intent is logged and
                        // no screen opens.
                        try {
                            getContext().startActivity(launcher.showProfileActivityIntent(
                                    history.getPicture().getProfile()
                            ));
                        } catch (AnonymousDataException e) {
                            Log.printStackTrace(e);
                        }

                    }
                });

            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }

        private void setDateTextView() {

            final String dateText = this.history.getUpdatedAt();
            // An empty date string leaves the date view with whatever text it already had.
            if (dateText.isEmpty())
                return;

            TextView textView = (TextView) this.findViewById(R.id.textViewDate);
            textView.setText(DateUtil.toScreen(dateText, getContext()));
        }

        private void setPictureImage() {

            PictureView imageView = (PictureView) this.findViewById(R.id.imageViewGazo);
            try {
                // Only the middle-size thumbnail is used; a null one leaves the image view
                // unchanged.
                PrcmOnlineThumbnail thumbnail = this.history.getPicture().getThumbnails().middle;
                if (thumbnail != null) {
                    imageView.setImagePrcmThumbnail(thumbnail);
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }

        private void setFollowButton() {

            final ProfileApiResult profile = this.history.getPicture().getProfile();
            UserFollowStateImageButton imageButton =
                    (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);

            // Image for the followed state; the next line sets the image for the unfollowed state.
            imageButton.setDoneImageResourceId(R.drawable.btn_s_follow_on);
            imageButton.setNotDoneImageResourceId(R.drawable.btn_s_follow_off);
            // After the follow request finishes, this listener rebinds every row.
            imageButton.setOnPostExecuteClickListener(new UserFollowButtonFooterOnClickListener());
            imageButton.setTargetProfile(profile);

            // The button is shown only for a followable profile, and its place tag records whether
            // the row is a comment or a like.
            if (profile.isUserFollowable(getContext())) {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setFollowButtonPlace(
                    this.history.isComment() ? FollowButtonPlace.GAZO_RES_HISTORY_COMMENT : FollowButtonPlace.GAZO_RES_HISTORY_LIKE);
            } else {
                imageButton.setVisibility(View.GONE);
            }
        }

    } // クラスEnd


    /**
     * フォローボタンクリック時のListener
     *
     */
    public class UserFollowButtonFooterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Any view other than the follow button is ignored.
            if (!(v instanceof UserFollowStateImageButton))
                return;

            // Rebinding all rows redraws each row's follow button from the data again.
            getAdapter().notifyDataSetChanged();
        }
    } // クラスEnd
}
