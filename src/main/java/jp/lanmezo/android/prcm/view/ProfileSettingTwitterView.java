/*
 * Profile-settings row for Twitter that switches between a prompt to link an account and a display
 * of the linked account with its public or private state. init inflates the layout and needs the
 * host activity. setInfo picks the state from the profile result. A button click goes through a
 * replaceable listener, which in the unlinked state queues a signature request. When that request
 * ends, the loading overlay is hidden and a browser sign-in page is opened with the signature
 * values.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.SignatureApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.SignatureApiResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class ProfileSettingTwitterView extends RelativeLayout {
	
	/**
	 * Set only in init; it stays null in edit mode, where init returns early.
	 */
	private PrcmActivityMainV2 activity;
	
	/** このViewの利用者が任意でセットするボタンクリックのListener **/
	private OnClickListener onLinkButtonClickListener = null;
	
	// メンバ変数.
	private ImageView mProfTwitterButton = null;
	private TextView mProfTwitterSummary1 = null;
	private TextView mProfTwitterSummary2 = null;
	private CheckBox mCheckBox = null;
	
	public ProfileSettingTwitterView( Context context ) {
		super( context );
		init( context );
	}
	
	public ProfileSettingTwitterView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context );
	}
	
	public ProfileSettingTwitterView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init( context );
	}
	
	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	
	public void init( Context context ) {
		
		// In the layout editor nothing is inflated and every view field stays null.
		if ( this.isInEditMode() ) {
			return;
		}
		
		// Any host other than PrcmActivityMainV2 fails right here, because the signature task
		// below needs its API key and loading overlay.
		if (!(context instanceof PrcmActivityMainV2)) {
			throw new IllegalStateException();
		}
		this.activity = (PrcmActivityMainV2) context;
		// レイアウトの反映.
		LayoutInflater inflater = ( LayoutInflater ) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.profile_setting_twitter_layout, this );
		// メンバ変数の設定.
		mProfTwitterButton = ( ImageView ) findViewById( R.id.btn_prof_twitter );
		mProfTwitterSummary1 = ( TextView ) findViewById( R.id.prof_twitter_summary1 );
		mProfTwitterSummary1.setText("設定するとプロフィール画面にTwitterアカウントを表示できるようになります");
		mProfTwitterSummary2 = ( TextView ) findViewById( R.id.prof_twitter_summary2 );
		mProfTwitterSummary2.setText("※アプリのログインもTwitterアカウントでできるようになります");
		
		mCheckBox = (CheckBox)findViewById(R.id.acount_open_chk);
		
		// The button's own listener is fixed; its behaviour is swapped through
		// onLinkButtonClickListener instead.
		mProfTwitterButton.setOnClickListener( new ProfTwitterButtonOnClickListener() );
	}
	
	public void setInfo( ProfileApiResult input ) {
		// An empty or null screen name counts as no linked account. The link button and its notes
		// show, every account row is hidden, and the link listener is installed so a click starts
		// the sign-in request.
		if ( TextUtils.isEmpty( input.getTwitterScreenName() ) ) {
			mProfTwitterButton.setVisibility( View.VISIBLE );
			mProfTwitterSummary1.setVisibility( View.VISIBLE );
			mProfTwitterSummary2.setVisibility( View.VISIBLE );
			findViewById( R.id.acount_open_chk ).setVisibility( View.GONE );
			findViewById( R.id.acount_label ).setVisibility( View.GONE );
			findViewById( R.id.acount_name_text ).setVisibility( View.GONE );
			findViewById( R.id.acount_opened_label ).setVisibility( View.GONE );
			setOnLinkButtonClickListener( new LinkButtonOnClickListener() );
		} else {
			mProfTwitterButton.setVisibility( View.GONE );
			mProfTwitterSummary1.setVisibility( View.GONE );
			mProfTwitterSummary2.setVisibility( View.GONE );
			findViewById( R.id.acount_open_chk ).setVisibility( View.VISIBLE );
			findViewById( R.id.acount_label ).setVisibility( View.VISIBLE );
			findViewById( R.id.acount_name_text ).setVisibility( View.VISIBLE );
			findViewById( R.id.acount_opened_label ).setVisibility( View.VISIBLE );
			// チェックボックスの状態を設定
			try {
			    // If the flags are not in the result, the checkbox keeps whatever state it had
			    // before and the status label is also left unchanged.
			    getCheckBox().setChecked(input.getFlags().isTwitterPublished());
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
			}
			
			( ( TextView ) findViewById( R.id.acount_name_text ) ).setText( input.getTwitterScreenName() );
			// 公開しているかどうかを表す文言を設定.
			try {
				( ( TextView ) findViewById( R.id.acount_opened_label ) ).setText( input.getFlags().isTwitterPublished() ? "公開中" : "非公開中" );
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Passing null turns the link button click into a no-op.
	 */
	public void setOnLinkButtonClickListener( OnClickListener onLinkButtonClickListener ) {
		this.onLinkButtonClickListener = onLinkButtonClickListener;
	}
	
	/** Twitterボタンが押された時の処理. **/
	public class ProfTwitterButtonOnClickListener implements View.OnClickListener {
		private ProfTwitterButtonOnClickListener() {
		}
		
		@Override
		public void onClick( View v ) {
			if ( onLinkButtonClickListener != null ) {
				// The whole row view is passed as the click source, not the button that was
				// tapped.
				onLinkButtonClickListener.onClick( ProfileSettingTwitterView.this );
			}
		}
	}
	
	/** Twitterに飛ぶ処理. **/
	public class LinkButtonOnClickListener implements View.OnClickListener {
		private LinkButtonOnClickListener() {
		}
		
		@Override
		public void onClick( View v ) {
			// Twitterに飛ぶ処理の記述.
			Handler handler = new Handler();
			// new Handler() binds to the looper of the thread handling the click. The request goes
			// into the shared API channel at HIGH priority.
			Channel.getApiRequestChannel().putRequest( new SignatureGetApiChannelTask( handler ) , Channel.Priority.HIGH );
		}
		
		public class SignatureGetApiChannelTask extends ApiChannelTask<SignatureApiResult> {
			
			public SignatureGetApiChannelTask( Handler handler ) {
				super( handler );
			}
			
			@Override
			public String getKey() {
				return "ProfileSettingTwitterView.setInfo";
			}
			
			@Override
			public void onAuthorizationRequired(AuthorizationRequiredException e) {
				// This hides the overlay and then passes to onException, which hides it again and
				// shows the toast.
				try {
					activity.hideOverlappedContentLoadingView();
					onException(e);
				} catch (IllegalStateException ex) {
					Log.printStackTrace(ex);
				}
			}
			
			
			@Override
			public void onException(Exception e) {
				try {
					// progressBar不可視.
					activity.hideOverlappedContentLoadingView();
					// A PrcmException's own message is shown as is; any other error shows the
					// generic network error string.
					if (e instanceof PrcmException) {
						PrcmToast.show(ProfileSettingTwitterView.this.getContext(), e.getMessage());
					} else {
						PrcmToast.show(ProfileSettingTwitterView.this.getContext(),
								ProfileSettingTwitterView.this.getContext().getString(R.string.network_error));
					}
				} catch (IllegalStateException ex) {
					Log.printStackTrace(ex);
				}
			}
			
			@Override
			public void onQueued() {
				// The overlay opens as soon as the task is queued, so every ending path (finish,
				// error, authorization) hides it again.
				super.onQueued();
				// progressBar可視
				activity.showOverlapContentLoadingView();
			}
			
			@Override
			public SignatureApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
				return SignatureApi.get(activity.getApiAccessKey());
			}
			
			@Override
			public void onFinish(SignatureApiResult result) throws Channel.RetryTaskDelayedSignal {
				try {
					activity.hideOverlappedContentLoadingView();
					// A null result closes the overlay without opening anything.
					if (result == null) {
						return;
					}
					// The return address uses http while the sign-in page uses https, and both use
					// the same web host. pid, t and s come straight from the signature result.
					final String RETURN_URI = String.format("http://%s%s", PrcmApplication.getWebHost(), "/link-in-twitter/redirect?mode=app");
					final Uri uri = Uri.parse(String.format("https://%s/sign-in-signature?mode=app&pid=%s&t=%s&s=%s&r=%s",
							PrcmApplication.getWebHost(), result.pid, result.t, result.s, RETURN_URI));
					// ACTION_VIEW hands the URI to whichever app handles it, usually a browser.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				} catch (IllegalStateException e) {
					Log.printStackTrace(e);
				}
			}
		}
	}
}
