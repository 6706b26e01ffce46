/*
 * Shows a translucent modal prompt for joining a talk and returns the user's choice to the caller.
 * It returns RESULT_OK when the join button's bus event arrives, and RESULT_CANCELED on back, on
 * the close button, or on losing the foreground. The talk detail comes from the launch intent, or
 * from saved state after recreation. The activity listens on the default EventBus only between
 * onResume and onPause.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.view.MaxWidthLinearLayout;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;

public class TalkJoinDialogActivity extends PrcmActivityMainV2 implements PrcmTalkActivityInterface {
	// extras
	public static final String INTENT_EXTRA_TALK_DETAIL = "talk_detail";

	// instance variables
	private TalkDetailResult talkDetail;

	// views
	protected MaxWidthLinearLayout layout;

	/**
	 * Each caller sets the result before calling this, so finish delivers it; the exit animation
	 * fades this screen out.
	 */
	private void close() {
		finish();
		overridePendingTransition(R.anim.fixed, R.anim.fadeout);
	}

	//
	// override methods
	//

	@Override
	public TalkDetailResult getCurrentTalk() {
		return talkDetail;
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Talk Join Dialog";
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		close();
	}

	//
	// event handler methods
	//

	public void onClickCloseBtn(View view) {
		setResult(RESULT_CANCELED);
		close();
	}

	//
	// Android lifecycle methods
	//

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_talk_join_dialog);

		final View root = findViewById(R.id.root_layout);
		// ARGB value with alpha 0x99 (153 of 255, about 60 % opaque) over black, which dims
		// whatever lies beneath the dialog.
		root.setBackgroundColor(0x99000000);

		// Restoring from saved state skips onNewIntent, so the detail comes only from the bundle
		// written in onSaveInstanceState.
		if (savedInstanceState != null) {
			talkDetail = savedInstanceState.getParcelable(INTENT_EXTRA_TALK_DETAIL);
		} else {
			onNewIntent(getIntent());
		}
	}

	/**
	 * Delivered only while this activity is registered, which is between onResume and onPause.
	 */
	@Subscribe
	public void onEvent(final TalkJoinImageButton.TalkJoinButtonClickedEvent event) {
		setResult(RESULT_OK);
		close();
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
			talkDetail = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);

		// Leaving the foreground for any reason other than closing dismisses the dialog as
		// cancelled, so it never stays behind another screen.
		if (!isFinishing()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(INTENT_EXTRA_TALK_DETAIL, talkDetail);
	}
}
