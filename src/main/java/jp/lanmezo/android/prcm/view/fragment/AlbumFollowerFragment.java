/*
 * Lists the users who follow one album in a one-column RecyclerView, chosen by an int "sys_id"
 * argument. onCreateListResult builds an AlbumFollowerListResultV2 from the API access key and
 * that argument. createAdapter wraps it in FollowerListAdapter, whose listener creates an empty
 * UserRowView for each row and binds each ProfileApiResult through setProfile. Swipe refresh is
 * switched off before the base onCreate runs, onViewCreated starts the first load unless one is in
 * progress, and onListChanged refreshes the adapter and adds an empty-state footer when nothing
 * has loaded. Each row shows a thumbnail, a nickname and a follow button, and a click opens the
 * user's profile.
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
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.AlbumFollowerListResultV2;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class AlbumFollowerFragment extends ListResultGridFragment<ProfileApiResult, AlbumFollowerListResultV2> {
	/**
	 * Argument key read by getSysIdArgument and written by setSysIdArgument.
	 */
	private static final String PARAM_KEY_SYS_ID = "sys_id";

    public int getSysIdArgument() {
        return getIntArgument(PARAM_KEY_SYS_ID);
    }

    public void setSysIdArgument(int sysId) {
        setIntArgument(PARAM_KEY_SYS_ID, sysId);
    }

	/**
	 * スワイプリフレッシュを無効化
	 * @param savedInstanceState saved instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the flag is already set when the base class's onCreate
		// runs.
		setEnableSwipeRefresh(false);
		super.onCreate(savedInstanceState);
	}

    /**
	 * RecyclerViewを初期化します。
	 */
	@Override
	public RecyclerView onCreateGridView(Bundle savedInstanceState) {
		// A span count of 1 gives a single column of rows.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
		RecyclerView recyclerView = new RecyclerView(getContext());
		recyclerView.setLayoutManager(gridLayoutManager);
		setLayoutManager(gridLayoutManager);
		return recyclerView;
	}

	@Override
	public void onListChanged() {
		super.onListChanged();
		getListResultAdapter().notifyListChanged();
		// Zero loaded items triggers the empty-state footer.
		if (getResultList().localSize() == 0){
			showEmptyMessage();
		}
	}

	/**
	 * 空の際に表示する
	 */
	private void showEmptyMessage() {
		// Adds the empty view only while there is no footer, so repeated notifications do not
		// stack copies of it.
		if (footerCount() == 0) {
			addFooter(new FollowerEmptyView(getContext()));
		}
	}

	public static class FollowerEmptyView extends AppCompatTextView {

		public FollowerEmptyView(Context context) {
			super(context);
			setText("まだ誰もこのアルバムをフォローしていません。");
			setGravity(Gravity.CENTER);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Avoids starting a second load while a request is already running; no adapter
		// notification follows the load here.
		if (!getResultList().isApiRequesting()) {
            getResultList().initialLoad(true);
		}
	}

	@Override
	public void setSubViews() {
        // px = dp x 密度 で求められる
        final float densityFloat = PrcmDisplay.getRelativeDensity(getContext());

        ListResultGridHeaderCountView headerView = new ListResultGridHeaderCountView(getContext());
        headerView.setPrefixText("フォロワー");
        // The margin is 5 dp in pixels; with a relative density of 2.0 it is 10 px.
        headerView.setPrefixMargin((int)(5 * densityFloat));
        headerView.setSuffixText("人");
        // Shows the number of items loaded at this moment.
        headerView.setCount(getResultList().localSize());
        addHeader(headerView);
        addListResultCountNotification(headerView);
	}

    @SuppressLint("ViewConstructor")
	public class UserRowView extends RelativeLayout {

        private ProfileApiResult user;

        public UserRowView(final Context context) {
            // A row built without a user inflates its layout but skips initialize; setProfile
            // fills it in later.
            this(context, null);
        }

        public UserRowView(final Context context, final ProfileApiResult user) {
            super(context);

            this.user = user;

            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates the like-list row layout directly into this RelativeLayout.
            inflater.inflate(R.layout.v2_like_list_row, this);
            setClickable(true);

            // Hides the date and re-anchors the user name: ABOVE with anchor 0 clears that rule,
            // and ALIGN_BOTTOM lines the name up with the bottom of the user image.
            findViewById(R.id.textViewDate).setVisibility(View.GONE);
            final View textViewUserName = findViewById(R.id.textViewUserName);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewUserName.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewUser);
            // Reassigning the params applies the changed rules to the view.
            textViewUserName.setLayoutParams(layoutParams);
            if (this.user != null) {
                initialize();
            }
        }

        /**
         * Requires a non-null user; both callers check for null before calling.
         */
        private void initialize() {
            setUserThumbnail();
            setUserName();
            setFollowButton();
        }

        private void setFollowButton(){
            final UserFollowStateImageButton followButton = (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
            // The follow button is set up and shown only for users that isUserFollowable accepts;
            // otherwise it is hidden, which also hides a button left visible by a previously bound
            // user.
            if(user.isUserFollowable(getContext())) {
                followButton.setTargetProfile(user);
                followButton.setVisibility(VISIBLE);
                followButton.setFollowButtonPlace(FollowButtonPlace.ALBUM_DETAIL_FOLLOWER);

            }else{
                followButton.setVisibility(GONE);
            }
        }

        public void setUserName() {
            final TextView textView = (TextView) findViewById(R.id.textViewUserName);
            textView.setText(user.getNickName());
        }

        public void setUserThumbnail() {
            final ImageView imageView = (ImageView) findViewById(R.id.imageViewUser);

            try {
                // If the thumbnail data is reduced, the default user icon is shown instead and the
                // exception is logged.
                final String uri = user.getThumbnail(getContext()).getUrl();
                PrcmViewUtil.setProfileImage(getContext(), imageView, uri);
            } catch (final ApiResultReducedException e) {
                imageView.setImageResource(R.drawable.ic_user_default);
                Log.printStackTrace(e);
            }
        }

        @Override
        public boolean performClick() {
            // An unbound row takes the click and does nothing.
            if(user == null) {
                return true;
            }
            // An AnonymousDataException from building the profile intent is logged, and the click
            // still counts as handled.
            try {
                getContext().startActivity(AlbumFollowerFragment.this.getActivityLauncher().showProfileActivityIntent(user));
            } catch (AnonymousDataException e) {
                Log.printStackTrace(e);
            }
            return true;
        }

        public void setProfile(ProfileApiResult user) {
            this.user = user;
            // A null profile skips initialize, so the views keep whatever they showed before.
            if(user != null) {
                initialize();
            }
        }
	}

    public class FollowerListAdapter extends ListResultRecyclerAdapterV2<AlbumFollowerListResultV2, ProfileApiResult> {

		public FollowerListAdapter(final Context context, final AlbumFollowerListResultV2 listResult) {
			super(context, listResult);
            addListener(new FollowerListViewListener());
		}

		public class FollowerListViewListener implements ViewListener<ProfileApiResult> {
			private FollowerListViewListener() {}

			@Override
            public UserRowView onCreateView() {
                return new UserRowView(AlbumFollowerFragment.this.getContext());
            }

			/**
			 * Every result, null included, is passed to setProfile, which handles the null case.
			 */
			@Override
            public void onBind(View convertView, ProfileApiResult apiResult, int position) {
                ((UserRowView)convertView).setProfile(apiResult);
            }

			@Override
			public boolean onTestViewType(int viewType) {
				// Accepts every view type, so this listener serves all rows.
				return true;
			}
		}
	}

    @Override
    public RecyclerView.Adapter createAdapter(AlbumFollowerListResultV2 listResult) {
        return new FollowerListAdapter(getContext() ,listResult);
    }

    @Override
    public AlbumFollowerListResultV2 onCreateListResult() {
        // Uses the sys_id argument, so setSysIdArgument must be called before the list result is
        // created.
        return new AlbumFollowerListResultV2(getApiAccessKey(), getSysIdArgument());
    }
}
