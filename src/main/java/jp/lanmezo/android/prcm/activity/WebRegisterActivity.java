/*
 * Loads the member registration form from PrcmUrl.getSecureUrl and hides the footer after base
 * setup. Any launch of LoginCheckAndLoginActivityV2 gets this screen's redirect target copied onto
 * it, then this screen closes, the same pattern WebLineLoginActivity uses.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;
import jp.lanmezo.android.prcm.constants.PrcmUrl;

/**
 * 会員登録画面
 *
 */
public final class WebRegisterActivity extends PrcmWebBrowserActivityV2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDefaultParameters(R.string.menu_register, PrcmUrl.getSecureUrl("/register?mode=app"));
		super.onCreate(savedInstanceState);
		hideFooterNavigation();
	}

	/**
	 * getComponent() is null for implicit intents, so those skip the check and start normally.
	 */
	@Override
	public void startActivity(Intent intent) {
		// ログインチェック画面へ遷移するときは、リダイレクト先を引き継いでこの画面を閉じる
		if (intent.getComponent() != null
				&& LoginCheckAndLoginActivityV2.class.getName().equals(intent.getComponent().getClassName())) {
			LoginCheckAndLoginActivityV2.copyRedirectIntent(getIntent(), intent);
			super.startActivity(intent);
			finish();
		} else {
			super.startActivity(intent);
		}
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Register";
	}

}
