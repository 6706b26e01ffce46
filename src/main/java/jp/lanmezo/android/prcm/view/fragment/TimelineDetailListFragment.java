/*
 * Shows a timeline of activity (picture posts, album additions, comments and likes) as a
 * pull-to-refresh, single-column RecyclerView, with one row layout for each content type. The base
 * list fragment loads pages into a TimelineDetailListResultV2, and TimelineDetailListAdapter maps
 * each item's type to a view type so that TimelineDetailRowView inflates and binds the matching
 * layout. onRequestSuccess drives paging and swaps in an empty-state child fragment when the
 * result count is zero. It also reports impressions to the hosting FavoriteTimelineActivity, which
 * it caches in the activity field. Scrolling posts EventBus events that hide or show the
 * activity's footer navigation.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.UserRecommendGridModalActivity;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TimelineDetailApiResult;
import jp.lanmezo.android.prcm.api.data.list.TimelineDetailListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class TimelineDetailListFragment extends ListResultGridFragment<TimelineDetailApiResult, TimelineDetailListResultV2> {
    /**
     * Non-null exactly while the empty-state child fragment is attached, which lets the replace
     * and remove helpers skip repeated calls.
     */
    public NoUserSearchResultFragment noUserSearchResultFragment;
    /**
     * Stays null until the first successful request assigns it, so the methods that use it run
     * only after that point.
     */
    private FavoriteTimelineActivity activity = null;
    /**
     * Built once and posted again on every scroll, so no event object is allocated per scroll
     * callback.
     */
    FavoriteTimelineActivity.ShowHideFooterNavigationEvent showFooterNavigationEvent = new FavoriteTimelineActivity.ShowHideFooterNavigationEvent(true);
    FavoriteTimelineActivity.ShowHideFooterNavigationEvent hideFooterNavigationEvent = new FavoriteTimelineActivity.ShowHideFooterNavigationEvent(false);

    /**
     * A page is treated as empty but not final when the cursor is past the first page, the server
     * reports items, and no objects survived. For example, since=3, count=20 and zero objects
     * gives true.
     */
    private boolean needsNextLoadPage(SinceListResultInterface<?> listResult) {
        return listResult.getSince() > 1 && listResult.getCount() > 0 && listResult.getObjects().size() == 0;
    }

    /**
     * The null check makes removal idempotent. commitAllowingStateLoss lets this run from a
     * network callback even after the fragment's state has been saved.
     */
    private void removeEmptyFragment() {
        if(null == noUserSearchResultFragment) {
            return;
        }

        getChildFragmentManager().beginTransaction()
                .remove(noUserSearchResultFragment)
                .commitAllowingStateLoss();
        noUserSearchResultFragment = null;
        activity.sendImpEvent(1, false);
    }

    /**
     * replace() swaps out whatever the base grid placed in ROOT_VIEW_ID, so the empty view covers
     * the list area instead of stacking on it.
     */
    private void replaceEmptyFragment() {
        if (null != noUserSearchResultFragment) {
            return;
        }

        noUserSearchResultFragment = new NoUserSearchResultFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(GridFragment.ROOT_VIEW_ID, noUserSearchResultFragment);
        transaction.commitAllowingStateLoss();

        activity.sendImpEvent(1, false);
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // A span count of 1 makes the grid behave as a vertical list.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        RecyclerView v = new RecyclerView(getContext());
        v.setLayoutManager(layoutManager);
        // The base class gets the same manager instance the RecyclerView uses, so its scroll and
        // paging logic reads the real layout state.
        setLayoutManager(layoutManager);
        return v;
    }

    public class TimelineDetailListAdapter extends ListResultRecyclerAdapterV2<TimelineDetailListResultV2, TimelineDetailApiResult> {
        public TimelineDetailListAdapter(Context context, TimelineDetailListResultV2 listResult) {
            super(context, listResult);
        }


        @Override
        public int getItemViewType(int position) {
            // The item's content type value doubles as the view type, so rows of different types
            // are never recycled into one another. A null item falls back to the Unkonwn value.
            if (getItem(position) != null) {
                return getItem(position).getType().getValue();
            } else {
                return TimelineDetailApiResult.TimelineContentsType.Unkonwn.getValue();
            }
        }

        @Override
        public void onBindViewHolder(ListResultViewHolder holder, final int position) {
            onBind(((NormalViewHolder) holder).itemView, getItem(position), position);
        }

        @Override
        public ListResultViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            // The view type is mapped back to a content type. A type outside the four cases
            // handled in the row constructor inflates no layout.
            return new NormalViewHolder(new TimelineDetailListFragment.TimelineDetailRowView(TimelineDetailListFragment.this.getContext(), TimelineDetailApiResult.TimelineContentsType.getType(itemType)));
        }


        private void onBind(final View v, TimelineDetailApiResult item, final int position) {
            TimelineDetailRowView row = (TimelineDetailRowView) v;
            row.setTimelineDetail(item);
        }
    }

    /**
     * One reusable row. setTimelineDetail must be called with an item before any helper runs,
     * because every helper reads the contents field and looks up child views that exist only in
     * the inflated layout.
     */
    public static class TimelineDetailRowView extends RelativeLayout {
        private final PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
        private PrcmContextWrapper contextWrapper = new PrcmContextWrapper(getContext());
        private TimelineDetailApiResult contents;
        private final static int MAX_PICTURE_COUNT = 4;
        private final static int MAX_USER_COUNT = 6;
        /**
         * Kept so that a recycled row can detach the "read more" overlay it added during an
         * earlier bind.
         */
        private View readMoreView;

        public TimelineDetailRowView(Context context, TimelineDetailApiResult.TimelineContentsType contentsType) {
            super(context);

            // Each content type inflates a different layout into this view, so the view IDs used
            // by later helpers exist only for their own type.
            switch (contentsType) {
                case Gazo:
                    LayoutInflater.from(context).inflate(R.layout.v2_timeline_detail_gazo_list_row, this, true);
                    break;
                case GazoMulti:
                    LayoutInflater.from(context).inflate(R.layout.v2_timeline_detail_gazo_multi_list_row, this, true);
                    break;
                case Comment:
                    LayoutInflater.from(context).inflate(R.layout.v2_timeline_detail_comment_list_row, this, true);
                    break;
                case Like:
                    LayoutInflater.from(context).inflate(R.layout.v2_timeline_detail_like_list_row, this, true);
                    break;
            }

            // Together with performClick, this makes the row absorb taps that miss its children.
            setClickable(true);
        }

        @Override
        public boolean performClick() {
            // Returns handled without calling super, so no click listener on the row itself is
            // ever dispatched.
            return true;
        }

        private void addReadMoreView() {
            // The overlay appears only when some pictures cannot be shown. For example, 7 pictures
            // with 4 slots puts it on the fourth slot.
            if (contents.getPictures().size() <= MAX_PICTURE_COUNT) {
                return;
            }
            // The slot is looked up by resource name built from the constant, e.g.
            // "imageViewGazo4", so the layout must define IDs with that naming pattern.
            PictureView target = findViewById(getResources().getIdentifier("imageViewGazo" + MAX_PICTURE_COUNT, "id", getContext().getPackageName()));
            readMoreView = LayoutInflater.from(getContext()).inflate(R.layout.v2_timeline_read_more_view, null);
            target.addView(readMoreView);
        }

        private String getActionText(ProfileApiResult profile, final PictureDetailResult picture) {
            // Returns the sentence that follows "<nickname> さん". GazoMulti reports the album title
            // and the total picture count. If the album data is reduced, the exception is logged
            // and the empty string is returned.
            switch (contents.getType()) {
                case Gazo:
                    return "が「" + picture.getTitle() + "」を投稿しました。";
                case GazoMulti:
                    try {
                        return "がアルバム「" + picture.getAlbum().getTitle() + "」に新しい画像を" + contents.getPictures().size() + "枚追加しました。";
                    } catch (ApiResultReducedException e) {
                        Log.printStackTrace(e);
                    }
                    break;

                case Comment:
                    if (contents.getUsers().size() > 1) {
                        // With several users the suffix counts the others. For example,
                        // actionCount 5 gives "（他4件）".
                        return "が画像「" + picture.getTitle() + "」にコメントしました。（他" + (contents.getActionCount() - 1) + "件）";
                    } else {
                        return "が画像「" + picture.getTitle() + "」にコメントしました。";
                    }

                case Like:
                    if (contents.getUsers().size() > 1) {
                        // Here the count of others is placed at the front of the sentence. For
                        // example, actionCount 3 produces "他2名が画像…".
                        return "他" + (contents.getActionCount() - 1) + "名が画像「" + picture.getTitle() + "」にいいねしました。";
                    } else {
                        return "が画像「" + picture.getTitle() + "」にいいねしました。";
                    }
                default:
                    break;
            }

            return "";
        }

        private void setActionDate(String date) {
            // An empty date leaves the date view untouched rather than formatting an empty value.
            if (date.isEmpty()) {
                return;
            }

            TextView actionDate = findViewById(R.id.textViewActionDate);
            actionDate.setText(DateUtil.toScreen(date, getContext()));
        }

        private void setActionUsers() {
            // Fills avatar slots imageViewActionUser1 through 6 in order. For example, 2 users
            // shows slots 1 and 2 and makes slots 3 to 6 INVISIBLE, which keeps their space in the
            // layout.
            int userCount = Math.min(contents.getUsers().size(), MAX_USER_COUNT);
            for (int index = 0; MAX_USER_COUNT > index; index++) {
                int viewId = getResources().getIdentifier("imageViewActionUser" + (index + 1), "id", getContext().getPackageName());
                PictureView target = findViewById(viewId);
                if (userCount > index) {
                    setProfileImageView(contents.getUsers().get(index), viewId);
                    target.setVisibility(VISIBLE);
                } else {
                    target.setVisibility(INVISIBLE);
                }
            }
        }


        private void setActionPicture(final PictureDetailResult picture, int imageViewId) {
            PictureView imageView = findViewById(imageViewId);
            // This profile-opening listener is the fallback. It is replaced below whenever a
            // thumbnail could be read.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProfile(picture.getProfile());
                }
            });

            PrcmOnlineThumbnail thumbnail = null;
            try {
                // Multi-picture rows use the smaller middle thumbnail for their grid slots, and
                // single rows use large.
                if (contents.getType() == TimelineDetailApiResult.TimelineContentsType.GazoMulti) {
                    thumbnail = picture.getThumbnails().middle;
                } else {
                    thumbnail = picture.getThumbnails().large;
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }

            if (thumbnail != null) {
                imageView.setImagePrcmThumbnail(thumbnail);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An album row opens the album. The other types log a type-specific tap
                        // event and then open the picture's detail screen.
                        if (contents.getType() == TimelineDetailApiResult.TimelineContentsType.GazoMulti) {
                            showAlbumDetail();
                        } else {

                            switch (contents.getType()) {
                                case Gazo:
                                    //画像投稿をタップ
                                    // タイムラインタブ内
                                    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("timeline_post_img");
                                    break;
                                case Comment:
                                    // コメントの画像をタップ
                                    // タイムラインタブ内
                                    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("timeline_comment_img");
                                    break;
                                case Like:
                                    //「いいね」の画像をタップ
                                    // タイムラインタブ内
                                    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("timeline_like_img");
                                    break;
                                default:
                                    break;
                            }
                            getContext().startActivity(launcher.showPicDetailActivityIntent(picture.getGazoId()));
                        }

                    }
                });
            }
        }

        private void setActionText(ProfileApiResult profile, final PictureDetailResult picture) {
            TextView actionText = findViewById(R.id.textViewActionText);
            // The nickname is wrapped in bold HTML and the whole string is converted with
            // fromHtml, so the nickname appears bold before the action sentence.
            String text = "<b>" + profile.getNickName() + "</b> さん";
            text += getActionText(null, picture);
            actionText.setText(StringUtils.fromHtml(text));
        }


        private void setCommonContents() {
            // Fills the parts shared by all four types: the main picture in imageViewGazo1, the
            // action text and the date.
            final PictureDetailResult picture = contents.getPictures().get(0);
            if (picture == null) {
                return;
            }
            final ProfileApiResult profile;
            // For posts the subject is the picture's owner. For comments and likes it is the first
            // acting user.
            if (contents.getType() == TimelineDetailApiResult.TimelineContentsType.Gazo || contents.getType() == TimelineDetailApiResult.TimelineContentsType.GazoMulti) {
                profile = picture.getProfile();
            } else {
                profile = contents.getUsers().get(0);
            }
            // A missing picture or profile returns before anything is bound, leaving the picture,
            // text and date views as the layout or a previous bind left them.
            if (profile == null) {
                return;
            }

            setActionPicture(picture, R.id.imageViewGazo1);
            setActionText(profile, picture);
            setActionDate(contents.getActionDate());
        }

        private void setProfileImageView(final ProfileApiResult profile, int imageViewId) {
            PictureView imageView = findViewById(imageViewId);
            String url = null;
            try {
                // If the profile's thumbnail is reduced, url stays null and that null is still
                // passed to the image view.
                PrcmThumbnail thumbnail = profile.getThumbnail(getContext());
                url = thumbnail.getUrl();
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
            imageView.setRoundedImagePrcmThumbnail(url);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // プロフを選択
                    // タイムラインタブ内
                    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("timeline_prof");
                    showProfile(profile);
                }
            });
        }

        private void showProfile(ProfileApiResult profile) {
            // An AnonymousDataException while building the intent is logged, and no screen is
            // opened.
            try {
                getContext().startActivity(launcher.showProfileActivityIntent(profile));
            } catch (AnonymousDataException e) {
                Log.printStackTrace(e);
            }
        }

        private void showAlbumDetail() {
            try {
                // The event is logged before the intent is built, so it is recorded even when
                // reading the album throws.
                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("timeline_post_img_album");
                getContext().startActivity(launcher.showAlbumDetailIntent(contents.getPictures().get(0).getAlbum()));
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }


        private void setGazoContents() {
            // Binds the caption and the like button for a single-picture post. The like is
            // reported with the post placement constant.
            final PictureDetailResult picture = contents.getPictures().get(0);
            if (picture == null) {
                return;
            }


            TextView caption = findViewById(R.id.textViewCaption);
            try {
                // A reduced caption is logged and the caption view keeps its previous text.
                caption.setText(picture.getCaption());
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }

            setLikeImageView(picture, PictureDetailResult.LikePlaceTimelineDetailPost);
        }

        /**
         * Failure handler for like requests. An offline failure returns early and keeps the icon
         * the user toggled. Otherwise the icon is set from prevValue, where true shows the off
         * icon and false the on icon.
         */
        public class PictureLikeCallback implements PictureDetailResult.LikeCallback {
            @Override
            public void onException(boolean prevValue, boolean isOffline, Exception ex) {
                if (isOffline) {
                    return;
                }
                final ImageView likeImageView = findViewById(R.id.likeImageView);
                likeImageView.setBackgroundResource(prevValue ? R.drawable.ic_good_off : R.drawable.ic_good_on);
            }
        }

        private void setLikeImageView(final PictureDetailResult picture, final int likePlace) {
            final ImageView likeImageView = findViewById(R.id.likeImageView);
            try {
                // The starting icon comes from the picture's liked flag. If the flags are reduced,
                // neither the icon nor the click listener is set.
                likeImageView.setBackgroundResource(picture.getFlags().isLiked ? R.drawable.ic_good_on : R.drawable.ic_good_off);
                likeImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current state is read from the drawn icon instead of the picture's
                        // flags, so repeated taps follow the icon already toggled on screen.
                        boolean isLiked = likeImageView.getBackground().getConstantState() == getResources().getDrawable(R.drawable.ic_good_on).getConstantState();
                        // The icon flips before the request is sent. PictureLikeCallback handles a
                        // failed request.
                        likeImageView.setBackgroundResource(isLiked ? R.drawable.ic_good_off : R.drawable.ic_good_on);
                        if (!isLiked) {

                            // いいねのアニメーションを追加
                            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.like_pulse_once);
                            likeImageView.startAnimation(anim);
                            // Only a new like, not an unlike, plays the pulse, increments the
                            // stored like count and may show the recommendation modal.
                            Preferences.incrementLikeCount(getContext());

                            UserRecommendGridModalActivity.showIfNeeded(contextWrapper, picture);
                        }
                        picture.changeLikedFlagWithPlace(getContext(), likePlace, !isLiked, new PictureLikeCallback());
                    }
                });
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }

        }

        private void setGazoMultiContents() {
            // Shows up to four pictures in slots imageViewGazo1 to imageViewGazo4.
            int imageCount = Math.min(contents.getPictures().size(), MAX_PICTURE_COUNT);
            for (int index = 0; MAX_PICTURE_COUNT > index; index++) {
                int viewId = getResources().getIdentifier("imageViewGazo" + (index + 1), "id", getContext().getPackageName());
                PictureView target = findViewById(viewId);
                // The overlay is detached from every slot before rebinding, because a recycled row
                // may still carry it from an earlier item with more pictures.
                target.removeView(readMoreView);
                if (imageCount > index) {
                    setActionPicture(contents.getPictures().get(index), viewId);
                    target.setVisibility(VISIBLE);
                } else {
                    target.setVisibility(INVISIBLE);
                }
            }

            addReadMoreView();

            LinearLayout bottomView = findViewById(R.id.LinearLayoutImageViewsBottom);
            // The lower row is needed only for the third and fourth pictures. For example, 3
            // pictures makes it VISIBLE and 2 makes it GONE.
            bottomView.setVisibility(imageCount > 2 ? VISIBLE : GONE);
            bottomView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlbumDetail();
                }
            });

            // Taps on either row container open the album, as do the taps handled by each
            // picture's own listener.
            LinearLayout topView = findViewById(R.id.LinearLayoutImageViewsTop);
            topView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlbumDetail();
                }
            });
        }

        private void setLikeContents() {
            // For a like, the header shows the picture's owner, not the users who liked it; those
            // users fill the avatar strip through setActionUsers.
            final PictureDetailResult picture = contents.getPictures().get(0);

            final ProfileApiResult profile = picture.getProfile();

            if (profile == null) {
                return;
            }

            setProfileImageView(profile, R.id.imageViewGazoUser1);
            TextView userNameView = findViewById(R.id.textViewGazoUserName);
            userNameView.setText(profile.getNickName());
            userNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProfile(profile);
                }
            });
            UserFollowStateImageButton imageViewFollowBtn = findViewById(R.id.imageViewFollowBtn);
            imageViewFollowBtn.setFollowButtonPlace(FollowButtonPlace.TIMELINE_DETAIL);

            // The follow button is hidden when the owner is the signed-in user, judged by
            // comparing viewUserId values.
            if (profile.getViewUserId() == contextWrapper.getApiAccessKey().viewUserId) {
                imageViewFollowBtn.setVisibility(INVISIBLE);
            } else {
                imageViewFollowBtn.setVisibility(VISIBLE);
                imageViewFollowBtn.setTargetProfile(picture.getProfile());
            }
            setLikeImageView(picture, PictureDetailResult.LikePlaceTimelineDetailLike);
        }

        public void setTimelineDetail(TimelineDetailApiResult detail) {
            if (detail == null) {
                return;
            }

            // contents must be assigned before the helpers run, because every helper reads it. The
            // common parts are bound first and the type-specific parts after them.
            this.contents = detail;
            setCommonContents();
            switch (this.contents.getType()) {
                case Gazo:
                    setGazoContents();
                    // Single and album posts show only the first user's avatar. Comments and likes
                    // fill up to six avatar slots.
                    setProfileImageView(contents.getUsers().get(0), R.id.imageViewActionUser1);
                    break;
                case GazoMulti:
                    setGazoMultiContents();
                    setProfileImageView(contents.getUsers().get(0), R.id.imageViewActionUser1);
                    break;
                case Comment:
                    setActionUsers();
                    break;
                case Like:
                    setLikeContents();
                    setActionUsers();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Swipe refresh is enabled before super builds the view, so the base class sees the
        // setting during creation.
        setEnableSwipeRefresh(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onGridScrolled(recyclerView, dx, dy);
        // A positive dy (moving down through the list) hides the footer and a negative dy shows
        // it. Zero posts nothing.
        if (dy > 0) {
            EventBus.getDefault().post(hideFooterNavigationEvent);
        } else if (dy < 0) {
            EventBus.getDefault().post(showFooterNavigationEvent);
        }
    }

    @Override
    public void onListChanged() {
        super.onListChanged();

        // アダプターを取得して、リスト変更を通知する。
        getListResultAdapter().notifyListChanged();
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> listResult) {
        super.onRequestSuccess(listResult);

        // Fetches the next page at once when this one came back empty, so the user is not left
        // waiting on a blank page. This runs even if the activity has already gone.
        if (this.needsNextLoadPage(listResult)) {
            loadNextPage();
        }

        // The host is cached here for the helpers and reload(). A destroyed or detached host stops
        // the empty-state handling and the impression report.
        activity = (FavoriteTimelineActivity) getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // A total count of zero shows the empty-state fragment, and any other count removes it.
        // Both helpers also send their own impression event before the one below.
        if (listResult.getCount() == 0) {
            replaceEmptyFragment();
        } else {
            removeEmptyFragment();
        }

        activity.sendImpEvent(1, true);
    }

    @Override
    public TimelineDetailListResultV2 onCreateListResult() {
        // Each list result is created with the current API access key, which it presumably uses
        // for its requests.
        return new TimelineDetailListResultV2(getApiAccessKey());
    }

    @Override
    public void reload() {

        super.reload();

        // Before the first successful request there is no cached activity, so the flag reset and
        // the adapter refresh are both skipped.
        if (activity == null) {
            return;
        }
        // Clears the activity's first-impression flag so that the reloaded list is treated as a
        // new first impression.
        activity.alreadySendFirstImpEvent = false;

        getListResultAdapter().notifyListChanged();
    }

    @Override
    public RecyclerView.Adapter createAdapter(TimelineDetailListResultV2 listResult) {
        // The adapter wraps the same list result the base fragment pages into, so list changes
        // reach it through notifyListChanged.
        return new TimelineDetailListAdapter(getContext(), listResult);
    }
}
