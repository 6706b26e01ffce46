/*
 * Shows a modal notice about tag use with a link to a help page, a "do not show again" checkbox
 * and an OK button. OK saves the preference that ImageUploadTagEditActivity reads before launching
 * this modal, and only when the box is ticked. The screen closes with a fade-out, and back presses
 * are ignored.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.preferences.Preferences;

public class ImageUploadTagEditNoticeModalActivity extends PrcmActivityMainV2 {
	@BindView(R.id.do_not_show_the_future_checkbox)
	CheckBox doNotShowTheFutureCheckbox;
	
	/**
	 * Back is swallowed, so the user leaves through the OK button.
	 */
	@Override
	public void onBackPressed() {
		//何もしない
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish to replace the closing animation with a fade-out.
		overridePendingTransition(R.anim.fixed, R.anim.fadeout);
	}
	
	@OnClick public void onClickHowToUseTagLink() {
		//【重要】タグの使い方について
		startActivity(getActivityLauncher().showSimpleWebBrowseActivityIntent("http://photo-community.example/information/240?mode=app", "【重要】タグの使い方について"));
	}
	
	/**
	 * Tapping the label toggles the checkbox, so it acts as a larger touch target.
	 */
	@OnClick public void onClickDoNotShowTheFutureTextView(View ignoredView) {
		doNotShowTheFutureCheckbox.setChecked(!doNotShowTheFutureCheckbox.isChecked());
	}
	
	@OnClick public void onClickBtnOk(View ignoredView) {
		// An unticked box leaves the stored value untouched rather than resetting it to false.
		if(doNotShowTheFutureCheckbox.isChecked() == true) {
			Preferences.addBool(getContext(), "pref_show_image_upload_tag_edit_notice_modal", true);
		}
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_upload_edit_tag_notice_modal);
		
		ButterKnife.bind(this);
	}
	
	@Override
	public String getAnalyticsScreenName() {
		return "ImageUpload TagEdit NoticeModal";
	}
}
