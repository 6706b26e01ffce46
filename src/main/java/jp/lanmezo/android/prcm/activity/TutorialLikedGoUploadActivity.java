/*
 * Shows a tutorial popup that asks the user to post an image after a like, drawn as a card over a
 * translucent dark full-screen layer. onCreate creates the RelativeLayout root, then calls
 * initialize(), which runs the builder helpers in order. initializeLayout must run first, because
 * the other card helpers append to the shared layout field, top to bottom in call order, while the
 * bubble strip and close control are added to rootLayout. Closing finishes the activity, and also
 * opens the home tab when the launch intent says it came from a push. The action button opens the
 * image upload screen. Subclasses override initialize and onClickActionButton to reuse the
 * builders with other content.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.view.FontFitTextView;
import jp.lanmezo.android.prcm.view.MaxWidthLinearLayout;
import jp.lanmezo.android.prcm.view.TutorialFooterView;

public class TutorialLikedGoUploadActivity extends PrcmActivityFrameMainV2{

	/**
	 * Card container that the add/initialize helpers append to; it stays null until
	 * initializeLayout assigns it, so those helpers throw if called earlier.
	 */
	protected MaxWidthLinearLayout layout;
	private RelativeLayout rootLayout;

	@Override
	public String getAnalyticsScreenName() {
		return "チュートリアル - いいね後 - 画像投稿";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootLayout = new RelativeLayout(getContext());
		// ARGB colour: alpha 0x99 over black gives a partly see-through dark scrim behind the
		// card.
		rootLayout.setBackgroundColor(0x99000000);
		setContentView(rootLayout);

		// Outside the push case, the layout returned by getRootLayout() gets an alpha-0
		// background, so no colour is drawn there.
		if(!isFromPush()){
			getRootLayout().setBackgroundColor(0x00000000);
		}

		hideHeader();
		findFooterNavigationView().setBackgroundResource(R.color.v2_background);

		// Runs after setContentView so that rootLayout already exists for the helpers that add to
		// it.
		initialize();
	}

    @Override
    public void onPause(){
    	super.onPause();
    	// Any pause, such as starting the upload or profile screen, ends this popup, so it is not
    	// left behind in the back stack.
    	if(!isFinishing()){
    		finish();
    	}
    }

    @Override
	public void onBackPressed(){
		// Back closes with the same fade as the close button, but never opens the home tab, even
		// when launched from a push.
		finish();
		overridePendingTransition(R.anim.fixed, R.anim.fadeout);
	}

	protected MaxWidthLinearLayout initialize(){
		setNavigationIconStateTimeline(true);

		// Order matters: the card is created first, and the other helpers append to it one after
		// another.
		layout = initializeLayout();
		// Index 2 is the middle of the five slots, so the bubble tail sits centred under the card.
		initializeFukidashi(2);
		initializeCloseButton();
		addTopMarginView();
		initializeTitle(20f, "自分の画像を投稿してみよう！", 9f);
		initializeTitleUnderline();
		initializeImage(R.drawable.tuto_01, 290, 212);
		initializeActionButton(R.drawable.btn_good_tuto03);
		return layout;
	}

	/**
	 * レイアウト初期化
	 * @return レイアウト
	 */
	protected MaxWidthLinearLayout initializeLayout(){

		float dip = PrcmDisplay.getRelativeDensity(getContext());
		// A maximum width of 360dp in pixels; for example, at a display density of 2.0 this is
		// 720px.
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, getResources().getDisplayMetrics());	// 最大幅の指定
		layout = new MaxWidthLinearLayout(getContext(), width);
		layout.setId(R.id.tutorial_layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.tuto_rounded_corner);
		layout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The card is placed above the view with id tutorial_fukidashi. RelativeLayout resolves
		// this rule at layout time, so the strip may be added after the card.
		lp.addRule(RelativeLayout.ABOVE, R.id.tutorial_fukidashi);
		// Side margins are 16 times the factor from getRelativeDensity; for example, a factor of
		// 1.5 gives 24px.
		lp.leftMargin = lp.rightMargin = (int)(16f * dip);
		rootLayout.addView(layout,	lp);
		return layout;
	}

	/**
	 * 吹き出し画像の追加
	 * @param index 吹き出しの位置 (0-4、負の値なら吹き出しなし)
	 * @return 吹き出し画像
	 */
	protected MaxWidthLinearLayout initializeFukidashi(int index){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		int maxWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, getResources().getDisplayMetrics());
		MaxWidthLinearLayout layout = new MaxWidthLinearLayout(getContext(), maxWidth);
		layout.setId(R.id.tutorial_fukidashi);

		// A strip 16 units high, pinned to the bottom of the root, that holds the bubble tail.
		RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(16f * dip));
		layoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(layout,	layoutLp);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

		// With a non-negative index, five slots of equal weight each take a fifth of the width.
		// Only the slot whose position equals index gets the image, so an index above 4 leaves all
		// five slots empty.
		if(index >= 0){
			for(int i=0; i<5; i++){
				View v = null;
				if(i == index){
					v = new ImageView(getContext());
					((ImageView)v).setImageResource(R.drawable.img_fukidashi);
					((ImageView)v).setScaleType(ScaleType.FIT_CENTER);
				}else{
					v = new View(getContext());
				}
				layout.addView(v, lp);
			}
		}else{
			// With a negative index, one empty view still fills the strip, so the card keeps the
			// same bottom offset.
			View v = new View(getContext());
			layout.addView(v, lp);
		}
		return layout;
	}

	/**
	 * チュートリアルを閉じるボタン
	 * @return 閉じるボタン
	 */
	protected ImageView initializeCloseButton(){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		ImageView v = new ImageView(getContext());
		v.setImageResource(R.drawable.btn_tuto_x);

		RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams((int)(27f * dip), (int)(27f * dip));
		layoutLp.addRule(RelativeLayout.ALIGN_TOP, R.id.tutorial_layout);
		layoutLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tutorial_layout);
		// The negative 13-unit margins shift the 27-unit icon past the card's top-right corner, so
		// it straddles the corner.
		layoutLp.topMargin = -(int)(13f * dip);
		layoutLp.rightMargin = -(int)(13f * dip);
		rootLayout.addView(v,	layoutLp);

		// クリック領域だけでかく
		View clickArea = new View(getContext());
		clickArea.setClickable(true);
		clickArea.setOnClickListener(new CloseButtonOnClickListener());
		// The invisible 48-unit tap target shares the icon's top-right alignment and margins, so
		// it extends 21 units further left and down. It is added after the icon, so it sits on top
		// and receives the taps.
		RelativeLayout.LayoutParams clickAreaLp = new RelativeLayout.LayoutParams((int)(48f * dip), (int)(48f * dip));
		clickAreaLp.addRule(RelativeLayout.ALIGN_TOP, R.id.tutorial_layout);
		clickAreaLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tutorial_layout);
		clickAreaLp.topMargin = -(int)(13f * dip);
		clickAreaLp.rightMargin = -(int)(13f * dip);
		rootLayout.addView(clickArea,	clickAreaLp);
		return v;
	}

	/**
	 * 要素間のマージン生成
	 * @param dp マージンサイズ
	 */
	protected View addMarginView(float dp){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		View v = new View(getContext());
		// Margin height is dp times the display factor; for example, 20 at a factor of 2 gives
		// 40px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(dp * dip));
		layout.addView(v,	lp);
		return v;
	}
	
	/**
	 * タイトルの上に配置されるマージン
	 * @return マージンView
	 */
	protected View addTopMarginView(){
		return addMarginView(20f);
	}

	/**
	 * 画像内タイトル追加 サイズ固定
	 * @param title タイトル
	 * @return タイトルView
	 */
	protected FontFitTextView initializeTitle(String title){
		return initializeTitle(24f, title);
	}

	/**
	 * 画像内タイトル追加
	 * @param size テキストサイズ
	 * @param title タイトル
	 * @return タイトルView
	 */
	protected FontFitTextView initializeTitle(float size, String title){
		return initializeTitle(size, title, 5f);
	}

	/**
	 * 画像内タイトル追加
	 * @param size テキストサイズ
	 * @param title タイトル
	 * @param margin bottomマージン
	 * @return タイトルView
	 */
	protected FontFitTextView initializeTitle(float size, String title, float margin){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		FontFitTextView v = new FontFitTextView(getContext());
		// Sizing in pixels from the factor means the system font-scale setting does not change the
		// title size.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * dip);
		v.setTextColor(getResources().getColor(R.color.v2_font_color));
		v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		v.setLines(1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = (int)(margin * dip);
		layout.addView(v,	lp);
		v.setText(title);
		return v;
	}

	protected ImageView initializeTitleUnderline(){
		return initializeTitleUnderline(2f);
	}

	protected ImageView initializeTitleUnderline(float marginDp){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		ImageView v = new ImageView(getContext());
		v.setImageResource(R.drawable.line_green);
		v.setAdjustViewBounds(true);
		// A fixed width of 304 units; adjustViewBounds takes the height from the drawable's aspect
		// ratio.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(304f * dip), LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = (int)(marginDp * dip);
		layout.addView(v,	lp);
		return v;
	}

	/**
	 * 画像内説明文追加
	 * @param title 説明文
	 * @return 説明文View
	 */
	protected TextView initializeDescription(String title){
		return initializeDescription(14f, title);
	}

	/**
	 * 画像内説明文追加
	 * @param size テキストサイズ
	 * @param title 説明文
	 * @return 説明文View
	 */
	protected TextView initializeDescription(float size, String title){
		return initializeDescription(size, title, 0f);
	}

	/**
	 * 画像内説明文追加
	 * @param size テキストサイズ
	 * @param title 説明文
	 * @param margin bottomマージン
	 * @return 説明文View
	 */
	protected TextView initializeDescription(float size, String title, float margin){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		TextView v = new TextView(getContext());
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * dip);
		v.setTextColor(getResources().getColor(R.color.v2_font_color));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = (int)(margin * dip);
		layout.addView(v,	lp);
		v.setText(title);
		return v;
	}

	protected ImageView initializeImage(int resourceId, int width, int height){
		return initializeImage(resourceId, width, height, 14f);
	}

	/**
	 * 画像内画像追加
	 * @param resourceId リソースId
	 * @param width 画像幅
	 * @param height 画像高さ
	 * @return 画像View
	 */
	protected ImageView initializeImage(int resourceId, int width, int height, float bottomMargin){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		ImageView v = new ImageView(getContext());
		v.setScaleType(ScaleType.FIT_CENTER);
		v.setImageResource(resourceId);
		// Width and height are given in units and scaled by the factor; for example, 290x212 at a
		// factor of 2 gives 580x424px. FIT_CENTER keeps the image's aspect ratio inside that box.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(width * dip), (int)(height * dip));
		lp.bottomMargin = (int)(bottomMargin * dip);
		layout.addView(v,	lp);
		return v;
	}
	
	/**
	 * Adds a footer with login and register buttons; the listener below maps them to the action
	 * flow and to registration.
	 */
	protected void initializeLoginAndRegistButton(){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		TutorialFooterView v = new TutorialFooterView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int)(15f * dip);
		lp.bottomMargin = (int)(13f * dip);
		lp.leftMargin = (int)(12f * dip);
		lp.rightMargin = (int)(12f * dip);
		layout.addView(v,	lp);
		v.setClickable(true);
		v.setOnFooterClickListener(new LoginAndRegistButtonOnFooterClickListener());
	}
	
	protected ImageView initializeActionButton(int resourceId){
		return initializeActionButton(resourceId, 14f);
	}
	
	/**
	 * 画像内アクションボタン追加
	 * @param resourceId リソースId
	 * @return ボタンView
	 */
	protected ImageView initializeActionButton(int resourceId, float bottomMargin){
		float dip = PrcmDisplay.getRelativeDensity(getContext());
		ImageView v = new ImageView(getContext());
		v.setScaleType(ScaleType.FIT_CENTER);
		v.setImageResource(resourceId);
		// The button box is fixed at 270x70 units, and the image is fitted inside it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(270f * dip), (int)(70f * dip));
		lp.bottomMargin = (int)(bottomMargin * dip);
		layout.addView(v,	lp);
		v.setClickable(true);
		v.setOnClickListener(new ActionButtonOnClickListener());
		return v;
	}


	private class CloseButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// When launched from a push, the home tab is started before finishing, so closing
			// leads there.
			if(isFromPush()){
				startActivity(getActivityLauncher().showTabHomeActivityIntent());
			}
 			finish();
    		overridePendingTransition(R.anim.fixed, R.anim.fadeout);
		}
	}

	private class ActionButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onClickActionButton();
		}
	}

	protected void onClickActionButton(){
		// The event is recorded before navigation, so it is counted even though onPause then
		// finishes this popup.
		AnalyticsUtils.getInstance(this).trackEvent(this, "afterlike_popup_button", "post", null, null);
		Intent intent = getActivityLauncher().showImageUploadActivityIntent(0);
		// Marks the upload screen as reached from this post-like tutorial.
		intent.putExtra("flag_liked_tutorial_after", true);
		startActivity(intent);
	}
	/**
	 * Used only as the destination passed to the registration screen.
	 */
	protected Intent generateActionIntent(){
		return getActivityLauncher().showImageGalleryActivityIntent();
	}

	private class LoginAndRegistButtonOnFooterClickListener implements TutorialFooterView.OnFooterClickListener{
		@Override
		public void onClickLoginButton() {
			// The footer login button runs the same action as the main button.
			onClickActionButton();
		}
		@Override
		public void onClickRegistButton() {
			// Registration receives the gallery intent from generateActionIntent as its follow-up,
			// not the upload action.
			Intent intent = PrcmActivityLauncher.generateRegisterActivityIntent(getContext(), generateActionIntent());
			startActivity(intent);
		}
	}
	
	protected boolean isFromPush(){
		// False when the extra is absent.
		return getIntent().getBooleanExtra("fromPush", false);
	}
}
