/*
 * Lists the users who liked one image, one row per like, in a single-column grid. The list comes
 * from a LikeListResultV2 passed in as an argument or, without one, from a new result built from
 * the API access key and the image id argument. LikesListAdapter creates a LikeRowView for each
 * item and hands it its like. Each row starts in a loading state and fills in the user thumbnail,
 * name, date and follow button once a non-null like is set. On every list change the adapter is
 * refreshed and an optional callback receives the total count.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.data.LikeApiResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.LikeListResultV2;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class LikeListFragment extends ListResultGridFragment<LikeApiResult, LikeListResultV2> {


    private static final String PARAM_KEY_GAZO_ID = "gazo_id";
    private static final String PARAM_KEY_LIKES_LIST = "likes_list";
    private LikeListFragmentCallback callback;

    public long getGazoIdArgument() {
        return getLongArgument(PARAM_KEY_GAZO_ID);
    }

    public LikeListResultV2 getLikeListArgument() {
        return (LikeListResultV2) getParcelableArgument(PARAM_KEY_LIKES_LIST);
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // A span count of 1 makes the grid behave as a vertical list; the same manager is given to
        // the view and to the base class.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        RecyclerView recyclerView = new RecyclerView(getPrcmContext());
        recyclerView.setLayoutManager(manager);
        setLayoutManager(manager);
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Refreshes the adapter once the base class has built the view, so the rows match whatever
        // the list already holds.
        getListResultAdapter().notifyListChanged();
        return view;
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        getListResultAdapter().notifyListChanged();

        if (callback != null) {
            // Passes the result's total count; nothing is reported while no callback is set.
            callback.onListChage(getResultList().getTotalCount());
        }
    }


    public void setCallback(LikeListFragmentCallback callback) {
        this.callback = callback;
    }


    public void setGazoIdArgument(long gizoId) {
        setLongArgument(PARAM_KEY_GAZO_ID, gizoId);
    }

    public void setLikeListArgument(LikeListResultV2 likeListArgument) {
        setParcelableArgument(PARAM_KEY_LIKES_LIST, likeListArgument);
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(LikeListResultV2 listResult) {

        return new LikesListAdapter(getPrcmContext(), listResult);
    }

    @Override
    public LikeListResultV2 onCreateListResult() {
        // A list passed through setLikeListArgument takes priority; only without one is a fresh
        // result built from the access key and getGazoIdArgument.
        if (getLikeListArgument() != null) {
            return getLikeListArgument();
        } else {
            return new LikeListResultV2(getApiAccessKey(), getGazoIdArgument());
        }
    }

    /**
     * Implemented by a host that wants to hear about list changes; size receives the total count
     * from onListChanged.
     */
    public interface LikeListFragmentCallback {
        void onListChage(int size);
    }


    /**
     * Row for one like; the constructor leaves it in the loading state, and setLike with a
     * non-null like switches it to the filled state.
     */
    public static class LikeRowView extends RelativeLayout {

        private final PrcmActivityLauncher launcher;
        private LikeApiResult like;

        public LikeRowView(Context context) {
            super(context);
            launcher = new PrcmActivityLauncher(getContext());

            new PrcmContextWrapper(getContext());
            LayoutInflater.from(context).inflate(R.layout.v2_like_list_row, this);

            setClickable(true);
            findViewById(R.id.imageViewFollowBtn).setVisibility(GONE);

            initializeLoading();
        }


        private void initialize() {
            findViewById(R.id.imageViewUser).setVisibility(VISIBLE);
            findViewById(R.id.textViewDate).setVisibility(VISIBLE);
            findViewById(R.id.imageViewFollowBtn).setVisibility(VISIBLE);

            setUserThumbnail(like.getProfile());
            setUserName(like.getProfile());
            setDate(like.getCreatedAt());

            // The follow button is shown only for a profile that reports itself followable; a like
            // without a profile hides it.
            if (like.getProfile() != null && like.getProfile().isUserFollowable(getContext())) {
                UserFollowStateImageButton followBtn = (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
                followBtn.setTargetProfile(like.getProfile());
                followBtn.setVisibility(VISIBLE);
            } else {
                findViewById(R.id.imageViewFollowBtn).setVisibility(GONE);
            }

        }


        private void initializeLoading() {
            findViewById(R.id.imageViewUser).setVisibility(GONE);
            ((TextView) findViewById(R.id.textViewUserName)).setText("読み込み中");
            findViewById(R.id.textViewDate).setVisibility(GONE);
            findViewById(R.id.imageViewFollowBtn).setVisibility(GONE);
        }


        @Override
        public boolean performClick() {


            // Opens the like's profile; with no like or no profile nothing opens, and an
            // AnonymousDataException from the launcher is only logged. The click is reported as
            // handled in every case.
            if (like != null && like.getProfile() != null) {
                try {
                    getContext().startActivity(launcher.showProfileActivityIntent(like.getProfile()));
                } catch (AnonymousDataException e) {
                    Log.printStackTrace(e);
                }
            }


            return true;
        }

        public void setDate(String createdAt) {
            try {
                // A createdAt value that does not parse hides the date field.
                Date date = DateUtil.toDate(createdAt);
                setDate(date);
            } catch (ParseException e) {
                findViewById(R.id.textViewDate).setVisibility(GONE);
            }
        }

        public void setDate(Date date) {

            TextView dateText = (TextView) findViewById(R.id.textViewDate);

            try {
                // one week in milliseconds
                dateText.setText(DateUtil.toScreen(date, 604800000L, getContext()));
            } catch (IllegalArgumentException e) {
                Log.printStackTrace(e);
                // If the relative format rejects the date, the field falls back to an absolute
                // year/month/day in the default locale.
                dateText.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date));
            }
        }

        public void setLike(LikeApiResult likeApiResult) {
            like = likeApiResult;
            // A null like changes nothing, so a newly built row keeps its loading state.
            if (like != null) {
                initialize();
            }
        }

        public void setUserName(ProfileApiResult userName) {
            TextView userNameText = (TextView) findViewById(R.id.textViewUserName);
            // A null profile shows the unregistered-user label instead of a nickname.
            userNameText.setText(userName != null ? userName.getNickName() : "登録していないユーザー");
        }

        public void setUserThumbnail(ProfileApiResult thumbnailUrl) {
            ImageView thumbnail = (ImageView) findViewById(R.id.imageViewUser);

            try {
                String thumbnailThumbnailImage = null;
                // With no profile the URL stays null and is still passed to setProfileImage; a
                // reduced API result shows the default user icon instead.
                if (thumbnailUrl != null) {
                    thumbnailThumbnailImage = thumbnailUrl.getThumbnail(getContext()).getUrl();
                }

                PrcmViewUtil.setProfileImage(getContext(), thumbnail, thumbnailThumbnailImage);
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                thumbnail.setImageResource(R.drawable.ic_user_default);
            }
        }
    }


    public class LikesListAdapter extends ListResultRecyclerAdapterV2<LikeListResultV2, LikeApiResult> {


        public LikesListAdapter(Context context, LikeListResultV2 listResult) {
            super(context, listResult);


            addListener(new ViewListener<LikeApiResult>() {
                @Override
                public boolean onTestViewType(int viewType) {
                    // Accepts every view type, so this one listener serves all rows.
                    return true;
                }

                @Override
                public View onCreateView() {
                    // Each new row starts in the loading state until onBind gives it a like.
                    return new LikeRowView(LikeListFragment.this.getPrcmContext());
                }

                @Override
                public void onBind(View converView, LikeApiResult data, int position) {
                    LikeRowView rowView = (LikeRowView) converView;
                    // Recycled rows are rebound here; a non-null like rewrites the thumbnail,
                    // name, date and follow button.
                    rowView.setLike(data);
                }
            });
        }
    }
}
