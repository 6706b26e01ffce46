/*
 * Shows one horizontal row of profile icons for the users who liked the image whose id is stored
 * as the gazo_id argument. onCreateView builds a row whose height is capped at 42dp and calls
 * reload, which creates a new LikeListResultV2, attaches the shared listener and starts loading.
 * The listener shows a loading or failure message only while no icons are present. On each list
 * change it rebuilds the row from resultList, reusing existing icons of the same user and stopping
 * once the next icon would not fit the width. Tapping an icon opens that user's profile.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.LikeApiResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.LikeListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

public class LikeListIconsFragment extends PrcmFragment {
	private static final String ARG_KEY_GAZO_ID = "gazo_id";
	/**
	 * Height of one icon in dp; it is multiplied by the relative density to get pixels, so at
	 * density 2.0 a row is 84 px tall.
	 */
	private static final float ICON_SIZE = 42; // dp
	/**
	 * Stays null until onCreateView runs, so reload does nothing when called before the view
	 * exists.
	 */
	private LinearLayout layout;
	/**
	 * Replaced with a fresh list on every reload; the listener reads it to rebuild the row.
	 */
	private LikeListResultV2 resultList = null;
	/**
	 * A single listener instance is attached to each new list that reload creates.
	 */
	protected RequestEventListener requestEventListener = new RequestEventListener();

	public long getGazoId() {
		return getLongArgument(ARG_KEY_GAZO_ID);
	}

	public LikeListResultV2 getResultList() {
		return resultList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final float dip = PrcmDisplay.getRelativeDensity(getContext());

		layout = new LinearLayout(getContext()) {
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// UNSPECIFIED becomes exactly the icon height, and AT_MOST becomes exactly the
				// smaller of the limit and the icon height. For example, AT_MOST 60 at density 2.0
				// gives min(60, 84) = 60 px. EXACTLY passes through unchanged.
				int mode = MeasureSpec.getMode(heightMeasureSpec);
				if (mode == MeasureSpec.UNSPECIFIED) {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(ICON_SIZE * dip), MeasureSpec.EXACTLY);
				} else if (mode == MeasureSpec.AT_MOST) {
					int size = MeasureSpec.getSize(heightMeasureSpec);
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(size, (int)(ICON_SIZE * dip)), MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Adds a 9dp left inset before the first icon.
		layout.setPadding(Math.round(9 * dip), 0, 0, 0);

		// Must run after layout is assigned, because reload skips loading while layout is null.
		reload();
		return layout;
	}

	/**
	 * Discards the previous list and starts a new load; setGazoId alone does not trigger one.
	 */
	public void reload() {
		if (layout != null) {
			resultList = new LikeListResultV2(getApiAccessKey(), getGazoId());
			resultList.addRequestListener(requestEventListener);
			resultList.loadNextBySinceId();
		}
	}

	public void setGazoId(long gazoId) {
		setLongArgument(ARG_KEY_GAZO_ID, gazoId);
	}

	/**
	 * Icon that remembers the profile it shows, so onListChanged can match it by user id and a
	 * click can open that profile.
	 */
	public class ProfileIconView extends AppCompatImageView {
		ProfileApiResult profile = null;
		public ProfileIconView(Context context) {
			super(context);
			setClickable(true);
		}
		public int getViewUserId() {
			// Returns 0 when no profile is set.
			return profile != null ? profile.getViewUserId() : 0;
		}
		@Override
		public boolean performClick() {
			// Opens the profile only when one is set and logs an AnonymousDataException. super is
			// still called so normal click handling runs.
			if (profile != null) {
				try {
					startActivity(getActivityLauncher().showProfileActivityIntent(profile));
				} catch (AnonymousDataException e) {
					Log.printStackTrace(e);
				}
			}
			return super.performClick();
		}
		public void setImageProfile(ProfileApiResult profile) {
			this.profile = profile;
			// A null profile is stored but leaves the current image unchanged.
			if (profile == null) {
				return;
			}
			try {
				String url = profile.getThumbnail(getContext()).getUrl();
				PrcmViewUtil.setProfileImage(getContext(), this, url);
			} catch (ApiResultReducedException | IllegalArgumentException e) {
				Log.printStackTrace(e);
				setImageResource(R.drawable.ic_user_default);
			}
		}
	}
	public class RequestEventListener implements ListResultV2.Listener {
		private RequestEventListener() {}

		@Override
		public void onRequestError(Throwable e) {
			// Iterates backwards so removing a child does not shift the indexes still to be
			// visited. Only non-icon children such as message text are removed.
			for (int i = layout.getChildCount() - 1; i >= 0; i--) {
				View v = layout.getChildAt(i);
				if (!(v instanceof ProfileIconView))
					layout.removeView(v);
			}
			// The failure message appears only when no icons remain, so a failed later load keeps
			// the icons already shown.
			if (layout.getChildCount() == 0) {
				TextView tv = new TextView(getContext());
				tv.setText("いいね一覧の取得に失敗しました。");
				layout.addView(tv);
			}
		}
		@Override
		public void onRequestStart() {
			for (int i = layout.getChildCount() - 1; i >= 0; i--) {
				View v = layout.getChildAt(i);
				if (!(v instanceof ProfileIconView))
					layout.removeView(v);
			}
			// Same rule as the error case: the loading text appears only while the row holds no
			// icons.
			if (layout.getChildCount() == 0) {
				TextView tv = new TextView(getContext());
				tv.setText("読み込み中");
				layout.addView(tv);
			}
		}
		@Override
		public void onRequestFinish() {}
		@Override
		public void onRequestSuccess(SinceListResultInterface<?> result) {}
		@Override
		public void onListChanged() {
			// Sizes come from the current laid-out row. If the row has width 0, the first icon is
			// still added and the loop then stops, so at most one icon appears.
			final int paddingRight = layout.getPaddingRight();
			final int paddingLeft = layout.getPaddingLeft();
			final int width = layout.getWidth() - (paddingRight + paddingLeft);
			final int paddingBottom = layout.getPaddingBottom();
			final int paddingTop = layout.getPaddingTop();
			final int height = layout.getHeight() - (paddingBottom + paddingTop);

			// Collects the existing icons before clearing the row so that matching users can reuse
			// their already-loaded images.
			List<ProfileIconView> views = new ArrayList<>(layout.getChildCount());
			for (int i = 0; i < layout.getChildCount(); i++) {
				View v = layout.getChildAt(i);
				if (v instanceof ProfileIconView)
					views.add((ProfileIconView) v);
			}
			// This also removes any loading or failure text.
			layout.removeAllViews();

			// Each icon is a square as tall as the inner height plus a 2dp gap. For example,
			// height 84 and gap 4 give 88 per icon; with width 400, the loop stops after 4 icons
			// because 352 + 88 > 400.
			int rightMargin = (int)(2 * PrcmDisplay.getRelativeDensity(getApplicationContext()));
			int iconWidth = height + rightMargin;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.rightMargin = rightMargin;
			for (int x = 0, i = 0; i < resultList.localSize(); i++) {
				LikeApiResult like = resultList.getAt(i);
				ProfileIconView view = null;

				// 同じユーザーのアイコンがあれば再利用する
				for (ProfileIconView v : views) {
					// Matches by user id and removes the match from the pool, so each old icon is
					// reused at most once. Unmatched old icons are dropped.
					if (like.getProfile() != null && v.getViewUserId() == like.getProfile().getViewUserId()) {
						view = v;
						views.remove(view);
						break;
					}
				}
				if (view == null) {
					view = new ProfileIconView(getContext());
					// Sets the image and profile only while the activity is alive. Otherwise the
					// icon is added blank and its clicks do nothing.
					if (getActivity() != null && !getActivity().isDestroyed()) {
						view.setImageProfile(like.getProfile());
					}
				}
				layout.addView(view, params);
				x += iconWidth;
				// Stops before an icon that would overflow the available width.
				if (x + iconWidth > width)
					break;
			}
		}

		@Override
		public void onRequestAuthorizationRequiredError(AuthorizationRequiredException e) {
			// Authorization failures show the same failure message as other errors.
			onRequestError(e);
		}
	}
}
