/*
 * Shows a list of suggested users to follow, each row with a profile picture, nickname, follow
 * button and up to four album thumbnails. On a fresh start onCreateView queues a high-priority API
 * task; its onQueued adds a spinner, and its onFinish stores the result in userList and rebuilds
 * the view. The adapter reads userList on every call, and each row it creates queues its own
 * low-priority task to fill the thumbnails. The list is parcelled on save and restored in
 * onCreateView, so a recreated fragment skips the fetch.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.AlbumFollowApi;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.api.data.UserFollowSuggestApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmImageView;
import jp.lanmezo.android.prcm.view.ProfileImageDrawable;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class UserFollowSuggestFragment extends PrcmFragment {

	/**
	 * Bundle key for the parcelled suggestion list.
	 */
	private static final String PARAM_KEY_USERS_LIST                   = "users_list";

	/**
	 * Root container returned by onCreateView; initializeView clears and refills it, and
	 * initializeLoadingView appends the spinner to it.
	 */
	private LinearLayout linearLayout;

	/**
	 * Null until the fetch finishes or state is restored; while null the adapter reports zero rows
	 * and initializeView shows only the spinner.
	 */
	UserFollowSuggestList userList = null;

	private UserListAdapter adapter = new UserListAdapter();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linearLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(layoutParams);

		super.onCreateView(inflater, container, savedInstanceState);

		// Restore path: no request is queued, and if the saved list was null, initializeView falls
		// back to the spinner.
		if (savedInstanceState != null) {
			userList = savedInstanceState.getParcelable(PARAM_KEY_USERS_LIST);
			adapter.notifyDataSetChanged();
			initializeView();
		} else {
			// The Handler is bound to the thread running onCreateView and handed to the task.
			Handler handler = new Handler();
			ApiChannelTask<UserFollowSuggestList> task = new UserFollowSuggestListApiChannelTask(handler);
			// HIGH priority so the list itself is fetched ahead of the LOW-priority thumbnail
			// requests queued by each row.
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);

		}

		return linearLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PARAM_KEY_USERS_LIST, userList);
	}

	protected void initializeView() {

		// Clearing first removes the spinner added by onQueued, so the list replaces it rather
		// than stacking below it.
		linearLayout.removeAllViews();
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		if (userList == null) {
			initializeLoadingView();
		} else {
			ListView listView = new ListView(getActivity());
			listView.setAdapter(adapter);

			// The ListView's height is set to the sum of its rows plus dividers so it shows every
			// row at full size, e.g. three rows of 120px with a 2px divider give 2 * 2 + 360 =
			// 364px.
			int h = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				// getView ignores convertView, so each measured row is a fresh instance, and its
				// constructor queues its own thumbnail request.
				View item = adapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED for both dimensions, giving each row its
				// natural height.
				item.measure(0, 0);
				h += item.getMeasuredHeight();
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The divider height read here is the ListView default, since the divider is cleared
			// only afterwards.
			lp.height = (listView.getDividerHeight() * (adapter.getCount() - 1)) + h;
			listView.setLayoutParams(lp);

			listView.setBackgroundColor(getResources().getColor(R.color.v2_background));
			// A transparent cache colour hint keeps the background colour from being replaced
			// during scrolling.
			listView.setCacheColorHint(0);

			listView.setDivider(null);

			linearLayout.addView(listView);
		}
	}

	/**
	 * Appends a centred spinner without clearing the container, so callers that need a clean
	 * container must remove views first.
	 */
	protected void initializeLoadingView() {
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		ProgressBar progress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleInverse);
		progressLayoutParams.gravity = Gravity.CENTER;
		progress.setLayoutParams(progressLayoutParams);

		LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		FrameLayout layout = new FrameLayout(getActivity());

		layout.addView(progress);

		layout.setLayoutParams(layoutLayoutParams);

		linearLayout.addView(layout);
	}

	private class UserFollowSuggestListApiChannelTask extends ApiChannelTask<UserFollowSuggestList> {

		public UserFollowSuggestListApiChannelTask(Handler handler) {
			super(handler);
		}

		@Override
		public String getKey() {
			return "FavoriteTimelineActivity.checkAlbumFollowCount";
		}

		@Override
		public void onQueued() {
			super.onQueued();
			// Called as the fetch is queued, so the spinner appears before the result arrives.
			initializeLoadingView();
		};

		@Override
		public UserFollowSuggestList doTask() throws Channel.RetryTaskDelayedSignal, Exception {

			ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
			// The limiter starts empty and only the fields the result type adds are requested.
			limiter.defaultEmpty();

			// API入出力 追加必須フィールド指定
			UserFollowSuggestApiResult.addRequiredApiFieldParameters(limiter);

			return AlbumFollowApi.list(getApiAccessKey(), limiter);
		}

		@Override
		public void onFinish(UserFollowSuggestList result) throws Channel.RetryTaskDelayedSignal {
			// userList is stored even if the fragment is detached; the rebuild is skipped then
			// because initializeView needs the activity and its resources.
			userList = result;
			adapter.notifyDataSetChanged();
			if (getActivity() != null) {
				initializeView();
			}
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			// An authorization failure gets the same error dialog as any other failure.
			onException(e);
		}

		@Override
		public void onException(final Exception e) {
			showErrorAlertDialog(e);
		}
	}

	/**
	 * Each call reads the fragment's current userList, so assigning a new list and notifying is
	 * enough to refresh the counts.
	 */
	private class UserListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList == null ? 0 : userList.getCount();
		}

		@Override
		public boolean isEnabled(int position) {
			// No row is selectable; taps are handled by listeners on the row's child views.
			return false;
		}

		@Override
		public Object getItem(int position) {
			return userList == null ? null : userList.getAt(position);
		}

		@Override
		public long getItemId(int position) {
			// The sys_id serves as the item id, which hasStableIds declares stable.
			return userList == null ? -1 : userList.getAt(position).getSysId();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The last flag hides the dashed separator on the final row, e.g. with 3 users only
			// position 2 passes true.
			return new UserFollowSuggestRowView(
					getContext(),
					getActivity(),
					userList.getAt(position),
					userList.getCount() == position + 1
					);
		}

	}

	private static class UserFollowSuggestRowView extends LinearLayout {

		private final UserFollowSuggestApiResult user;
		private final PrcmContextWrapper contextWrapper;
		private final PrcmActivityLauncher launcher;

		private final OnClickListener showProfileListener;
		private final OnClickListener checkAlbumFollowCountListener;

		public UserFollowSuggestRowView(Context context, FragmentActivity activity, UserFollowSuggestApiResult user, boolean last) {
			super(context);

			contextWrapper = new PrcmContextWrapper(context);
			launcher = new PrcmActivityLauncher(getContext());

			this.user = user;
			showProfileListener = new UserFollowSuggestRowViewOnClickListener();
			// The host activity must implement View.OnClickListener, otherwise this cast throws
			// ClassCastException.
			checkAlbumFollowCountListener = (OnClickListener) activity;

			LayoutInflater.from(context).inflate(R.layout.v2_user_follow_suggest_list_row, this);

			// The follow button stays hidden until initialize decides whether the profile is
			// followable.
			findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE); // dataロード後なので一旦はGONEに

			// A null entry shows the loading placeholder instead of user data.
			if (user != null) {
				initialize();
			} else {
				initializeLoading();
			}

			if (last) {
				findViewById(R.id.dashLineView1).setVisibility(View.GONE);
			}

		}

		private void initialize() {
			findViewById(R.id.imageViewUser).setVisibility(View.VISIBLE);
			findViewById(R.id.imageViewFollowBtn).setVisibility(View.VISIBLE);

			setUserThumbnail(user.getProfile());
			setUserName(user.getProfile());

			findViewById(R.id.imageViewUser).setOnClickListener(showProfileListener);
			findViewById(R.id.textViewUserName).setOnClickListener(showProfileListener);

			// The follow button is shown only for a non-null profile that reports itself
			// followable; otherwise it stays GONE.
			if (user.getProfile() != null && user.getProfile().isUserFollowable(getContext())) {
				UserFollowStateImageButton v = (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
				v.setTargetProfile(user.getProfile());
				v.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);
			}

			// アルバムの画像を非同期でロードする。
			setAlbumDetail(user);

			// The click listener is attached even when the button is hidden.
			UserFollowStateImageButton v = (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
			v.setOnPostExecuteClickListener(new UserFollowBtnOnClickListener());
		}

		// 非同期ロード中での表示
		private void initializeLoading() {
			findViewById(R.id.imageViewUser).setVisibility(View.GONE);
			TextView v;
			v = (TextView) findViewById(R.id.textViewUserName);
			v.setText("読み込み中");

			findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);
		}

		public void setUserThumbnail(ProfileApiResult profile) {
			ImageView v = (ImageView) findViewById(R.id.imageViewUser);
			try {
				// A null profile passes a null thumbnail to the drawable; if the thumbnail field
				// was left out of the API result, the exception is logged and the image is not
				// set.
				v.setImageDrawable(new ProfileImageDrawable(getResources(),
				        profile != null ? profile.getThumbnail(getContext()) : null));
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
			}
		}

		public void setUserName(ProfileApiResult profile) {
			TextView v;
			v = (TextView) findViewById(R.id.textViewUserName);
			// A null profile shows a fixed fallback name instead of a nickname.
			v.setText(profile != null ? profile.getNickName() : "登録していないユーザー");
		}

		public void setAlbumDetail(UserFollowSuggestApiResult user) {
			// Four thumbnail slots, filled in order by setPictures.
			int[] imageViewIds = new int[] {
			        R.id.ufs_album_thumbnail_1,
			        R.id.ufs_album_thumbnail_2,
			        R.id.ufs_album_thumbnail_3,
			        R.id.ufs_album_thumbnail_4
			};

			for (int i = 0; i < imageViewIds.length; i++) {
				PrcmImageView view = (PrcmImageView) findViewById(imageViewIds[i]);
				// Slots are cleared before the request is queued so no stale pictures show.
				view.setImagePrcmThumbnail(null);
			}

			Handler handler = new Handler();
			ApiChannelTask<AlbumPicturesResult> task = new ListPicturesAlbumPicsApiChannelTask(handler, user, imageViewIds);
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
		}

		protected void setPictures(int[] imageViewIds, AlbumPicturesResult result) {
			for (int i = 0; i < imageViewIds.length; i++) {
				PrcmImageView view = (PrcmImageView) findViewById(imageViewIds[i]);

				// Slots past the result count are cleared, e.g. with 2 pictures slots 3 and 4 are
				// emptied.
				if (result.getCount() <= i) {
					view.setImagePrcmThumbnail(null);
				} else {
					try {
						view.setImagePrcmThumbnail(result.getAt(i), PictureDetailResult.Thumbnails.SIZE.MIDDLE);
					} catch (ApiResultReducedException e) {
						Log.printStackTrace(e);
						view.setImagePrcmThumbnail(null);
					}
				}
			}
		}

		private class ListPicturesAlbumPicsApiChannelTask extends ApiChannelTask<AlbumPicturesResult> {

			// 対象のアルバム
			private final UserFollowSuggestApiResult user;

			private final int[] imageViewIds;

			// 読込後に変更がないかをチェックするためのsys_id
			private final int loadingSysId;


			public ListPicturesAlbumPicsApiChannelTask(Handler handler, UserFollowSuggestApiResult user, int[] imageViewIds) {
				super(handler);
				this.user = user;
				this.imageViewIds = imageViewIds;
				loadingSysId = user.getSysId();

			}

			@Override
			public String getKey() {
				return "UserFollowSuggestFragment.onCreateView.sys_id";
			}

			@Override
			public void onQueued() {
				super.onQueued();

				// プログレスバーを表示する
				for (int i = 0; i < imageViewIds.length; i++) {
					// Each slot is cleared and shows a progress bar while the request is queued.
					PrcmImageView view = (PrcmImageView) findViewById(imageViewIds[i]);
					view.setImagePrcmThumbnail(null);
					view.showProgressBar();
				}
			}

			@Override
			public AlbumPicturesResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
				ApiFieldParameterLimiter limiter;
				ApiFieldParameterLimiter picturesLimiter;

				limiter = new ApiFieldParameterLimiter();
				limiter.defaultEmpty();

				// API入出力 追加必須フィールド指定
				SearchPicturesResult.addRequiredApiFieldParameters(limiter);

				// 画像リストのフィールド指定
				picturesLimiter = limiter.get("pictures");
				// Only the original and m thumbnail sizes and created_at are requested for each
				// picture.
				picturesLimiter.get("thumbnails").addAll("original");
				picturesLimiter.get("thumbnails").addAll("m");
				picturesLimiter.addAll("created_at");

				// APIアクセス結果取得
				return ListPicturesApi.albumPics(contextWrapper.getApiAccessKey(), limiter, user.getSysId(), -1);
			}

			@Override
			public void onFinish(AlbumPicturesResult result) throws Channel.RetryTaskDelayedSignal {
				super.onFinish(result);
				if (loadingSysId == UserFollowSuggestRowView.this.user.getSysId()) {
					setPictures(imageViewIds, result);
				}
			}

			@Override
			public void onAuthorizationRequired(AuthorizationRequiredException e) {
				onException(e);
			}

			@Override
			public void onException(Exception e) {
				// A PrcmException shows its own message in a toast; any other exception shows the
				// generic network error string.
				if (e instanceof PrcmException) {
					PrcmToast.show(getContext(), e.getMessage());
				} else {
					PrcmToast.show(getContext(), getContext().getString(R.string.network_error));
				}
			}

		}

		private class UserFollowSuggestRowViewOnClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				// Taps do nothing when there is no user or profile to open.
				if (user != null && user.getProfile() != null) {
					try {
						getContext().startActivity(launcher.showProfileActivityIntent(user.getProfile()));
					} catch (AnonymousDataException e) {
						// For an AnonymousDataException the profile screen is not opened; the
						// error is only logged.
						Log.printStackTrace(e);
					}
				}
			}
		}

		private class UserFollowBtnOnClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				// The follow-button click is passed on to the host activity cast in the
				// constructor.
				if (checkAlbumFollowCountListener != null) {
					checkAlbumFollowCountListener.onClick(v);
				}
			}
		}

	}

	/**
	 * Adds no methods to View.OnClickListener; the row casts the activity to plain
	 * OnClickListener, not to this type.
	 */
	public interface OnFollowBtnClickListener extends View.OnClickListener {

	}
}
