/*
 * Reuses the post-like tutorial card to prompt following a user: it draws no bubble tail, and its
 * action button opens the profile of the user passed in the launch intent instead of the upload
 * screen.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.MaxWidthLinearLayout;

public class TutorialLikedGoUserFollowActivity extends TutorialLikedGoUploadActivity{

	public static final String  INTENT_EXTRA_VIEW_USER_ID = "view_user_id";
	
	@Override
	public String getAnalyticsScreenName() {
		return "チュートリアル - いいね後 - ユーザーフォロー";
	}

	@Override
	protected MaxWidthLinearLayout initialize(){
		setNavigationIconStateTimeline(true);
		
		layout = initializeLayout();
		// A negative index leaves an empty strip, so the card still sits above it but shows no
		// tail.
		initializeFukidashi(-1);
		initializeCloseButton();
		addTopMarginView();
		initializeTitle(18f, "気になるひとをフォローしよう！", 10f);
		initializeTitleUnderline(10f);
		initializeDescription(13f, "フォローするとタイムラインで最新画像を\nチェックできる！");
		initializeImage(R.drawable.good_tuto_01, 286, 176, 8f);
		initializeActionButton(R.drawable.btn_good_tuto01);
		return layout;
	}

	@Override
	protected void onClickActionButton(){
		try{
			// Defaults to -1 when the extra is missing. If the launcher throws
			// AnonymousDataException, it is only logged, and neither the navigation nor the
			// analytics event happens.
			int userId = getIntent().getIntExtra(INTENT_EXTRA_VIEW_USER_ID, -1);
			Intent intent = getActivityLauncher().showProfileActivityIntent(userId);
			intent.putExtra("flag_liked_tutorial_after", true);
			startActivity(intent);
			
			AnalyticsUtils.getInstance(this).trackEvent(this, "afterlike_popup_button", "follow", null, null);
		}catch (AnonymousDataException e) {
			Log.printStackTrace(e);
		}
	}
}
