/*
 * Builds an information menu as a vertical list of rows: a version row, link rows that start other
 * screens or open a web page, and, in development mode only, rows for the build date, the API
 * hosts and viewUserId. Rows appear on screen in the order onCreate adds them with addRow and
 * addRowSeparator. In development mode the two host rows share one hidden settings panel, and
 * tapping either row shows it. The panel's save button, a BtnSaveOnClickListener, writes both
 * edited hosts to Preferences, hides the panel again and removes the stored viewUserId entry. As
 * the panel's note says, the new hosts take effect only after the app restarts.
 */
package jp.lanmezo.android.prcm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmLinkListActivity;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.DateUtil;

public class InformationMenuActivity extends PrcmLinkListActivity {

	@Override
	public String getAnalyticsScreenName() {
		return "Setting Information";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 簡易的にdp->pxをする変数
		final float DENSITY = PrcmDisplay.getRelativeDensity(this);

		setTitle("お知らせ");

		// バージョン情報
		{
			TextRowView versionRow = new TextRowView(this, "バージョン", PrcmApplication.getVersionName());
			addRow(versionRow);
			addRowSeparator();
		}

		// プリキャンニュース
		String newsUrl = Preferences.getPushedNewsUrl(getContext());
		final String newsTitle = Preferences.getPushedNewsTitle(getContext());
		// The news row is added only when a pushed news URL is stored, and newsUrl must not be
		// null because isEmpty is called on it directly. The click handler captures the title and
		// URL read here, so it opens these values even if newer ones are stored later.
		if(newsUrl.isEmpty() == false) {
			// Each link row overrides onClick to build an intent, mostly through the activity
			// launcher, and starts it; the rows below follow the same pattern.
			LinkRowView prcmLink = new LinkRowView(this, "プリキャンニュース") {
				@Override
				public void onClick() {
					InformationMenuActivity.this.startActivity(InformationMenuActivity.this.getActivityLauncher().showWebNewsDetailActivityIntent(newsTitle, newsUrl, false));
				}
			};
			addRow(prcmLink);
			addRowSeparator();
		}

		// 事務局からのお知らせ
		{
			LinkRowView prcmLink = new LinkRowView(this, "事務局からのお知らせ") {
				@Override
				public void onClick() {
					InformationMenuActivity.this.startActivity(InformationMenuActivity.this.getActivityLauncher().showInformationListActivityIntent());
				}
			};
			addRow(prcmLink);
			addRowSeparator();
		}

		// 規約
		{
			LinkRowView prcmLink = new LinkRowView(this, R.string.menu_rules) {
				@Override
				public void onClick() {
					InformationMenuActivity.this.startActivity(InformationMenuActivity.this.getActivityLauncher().showWebRulesActivityIntent());
				}
			};
			addRow(prcmLink);
			addRowSeparator();
		}

		// プライバシーステートメント
		{
			LinkRowView prcmLink = new LinkRowView(this, "プライバシーステートメント") {
				@Override
				public void onClick() {
					InformationMenuActivity.this.startActivity(InformationMenuActivity.this.getActivityLauncher().showWebPrivacyActivityIntent());
				}
			};
			addRow(prcmLink);
			addRowSeparator();
		}

		// FAQ
		{
			LinkRowView row = new LinkRowView(this, R.string.menu_faq) {
				@Override
				public void onClick() {
					InformationMenuActivity.this.startActivity(InformationMenuActivity.this.getActivityLauncher().showWebFaqActivityIntent());
				}
			};
			addRow(row);
			addRowSeparator();
		}

		// サポートメール
		{
			LinkRowView row = new LinkRowView(this, R.string.support_mail) {
				@Override
				public void onClick() {
					InformationMenuActivity.this.startActivity(InformationMenuActivity.this.getActivityLauncher().showWebInquiryActivityIntent());
				}
			};
			addRow(row);
			addRowSeparator();
		}

		// ガイドライン
		{
			LinkRowView row = new LinkRowView(this, R.string.menu_guidelines) {
				@Override
				public void onClick() {
					InformationMenuActivity.this.startActivity(InformationMenuActivity.this.getActivityLauncher().showWebGuidelinesActivityIntent());
				}
			};
			addRow(row);
			addRowSeparator();
		}

		// ケータイ・インターネットの歩き方
		{
			LinkRowView webLink = new LinkRowView(this, "ケータイ・インターネットの歩き方") {
				@Override
				public void onClick() {
					// The page is opened with a plain ACTION_VIEW intent, so the system picks
					// whichever app can view the address instead of an in-app web screen.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ema-edu.jp/"));
					InformationMenuActivity.this.startActivity(i);
				}
			};
			addRow(webLink);
			addRowSeparator();
		}

		// 開発モードのみ
		if(PrcmApplication.isDevelopmentMode()) {
			// 余白
			{
				// This spacer goes straight into the main layout rather than through addRow, so it
				// is 30dp of blank space with no row behaviour.
				View spaceView = new View(getContext());
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (30 * DENSITY));
				this.getMainLayout().addView(spaceView, rllp);
			}
			addRowSeparator();

			// ビルド日時
			{
				// If there is no build date, the row shows "-" instead of a formatted date.
				String buildDate = PrcmApplication.getBuildDate() != null ? DateUtil.toString(PrcmApplication.getBuildDate()) : "-";
				TextRowView buildDateRow = new TextRowView(this, "ビルド日時", buildDate);
				addRow(buildDateRow);
			}
			addRowSeparator();

			// settingsLayout is final so that both host rows' click handlers and the save listener
			// work on this same panel instance.
			final LinearLayout settingsLayout = new LinearLayout(this);
			// The two fields are declared outside their blocks so that both can be handed to the
			// save listener built further down.
			EditText addressEdtText;
			EditText tSecureEdtText;
			// 設定編集用レイアウト
			{
				// The panel starts hidden; only a tap on a host row shows it.
				settingsLayout.setVisibility(View.GONE);
				settingsLayout.setOrientation(LinearLayout.VERTICAL);
				settingsLayout.setPadding((int) (40 * DENSITY), 0, 0, 0);

				// t環境の接続先
				{
					LinearLayout addressLayout = new LinearLayout(this);
					addressLayout.setOrientation(LinearLayout.HORIZONTAL);

					TextView addressTextLabel = new TextView(this);
					addressTextLabel.setText("t環境");
					addressTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
					addressTextLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					// The fixed 60dp label width keeps both labels the same size, so the two edit
					// fields start at the same horizontal position.
					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams((int)(60 * DENSITY), ViewGroup.LayoutParams.WRAP_CONTENT);
					lllp.rightMargin = (int)(4 * DENSITY);
					addressLayout.addView(addressTextLabel, lllp);

					addressEdtText = new EditText(this);
					// The field starts with the stored "t_host" value, so the user edits the
					// current setting instead of typing it from scratch.
					addressEdtText.setText(Preferences.getString(this, "t_host"));
					// Weight 1 lets the field take all width left over after the label and its 4dp
					// margin.
					addressLayout.addView(addressEdtText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

					settingsLayout.addView(addressLayout);
				}

				// tsecure環境の接続先
				{
					LinearLayout tSecureLayout = new LinearLayout(this);
					tSecureLayout.setOrientation(LinearLayout.HORIZONTAL);

					TextView tSecureTextLabel = new TextView(this);
					tSecureTextLabel.setText("tsecure環境");
					tSecureTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
					tSecureTextLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams((int)(60 * DENSITY), ViewGroup.LayoutParams.WRAP_CONTENT);
					lllp.rightMargin = (int)(4 * DENSITY);
					tSecureLayout.addView(tSecureTextLabel, lllp);

					tSecureEdtText = new EditText(this);
					tSecureEdtText.setText(Preferences.getString(this, "t_secure"));
					tSecureLayout.addView(tSecureEdtText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

					settingsLayout.addView(tSecureLayout);
				}

				// 保存ボタン
				{
					LinearLayout saveBtnLayout = new LinearLayout(this);
					saveBtnLayout.setOrientation(LinearLayout.HORIZONTAL);

					// ボタンを右に寄せるための余白
					{
						View addSpace = new View(this);
						// This empty view has weight 1, so it absorbs the free width and pushes
						// the 80dp save button to the right edge.
						saveBtnLayout.addView(addSpace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1));
					}

					{
						ImageView saveBtn = new ImageView(this);
						saveBtn.setImageResource(R.drawable.btn_save);
						saveBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
						saveBtn.setAdjustViewBounds(true);
						LinearLayout.LayoutParams saveBtnLLLP = new LinearLayout.LayoutParams((int) (80 * DENSITY), ViewGroup.LayoutParams.WRAP_CONTENT);
						saveBtnLLLP.gravity = Gravity.RIGHT;
						saveBtnLayout.addView(saveBtn, saveBtnLLLP);
						// クリックリスナ
						saveBtn.setClickable(true);
						// The listener holds both fields and the panel, so it reads their text at
						// tap time rather than at creation time.
						saveBtn.setOnClickListener(new BtnSaveOnClickListener(addressEdtText, tSecureEdtText, settingsLayout));
					}
					settingsLayout.addView(saveBtnLayout);
				}

				// 注意書き
				{
					LinearLayout addressLayout = new LinearLayout(this);
					addressLayout.setOrientation(LinearLayout.HORIZONTAL);

					TextView addressTextLabel = new TextView(this);
					addressTextLabel.setText("※反映にはアプリの再起動が必要です。");
					addressTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
					addressTextLabel.setGravity(Gravity.RIGHT);
					addressLayout.addView(addressTextLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

					settingsLayout.addView(addressLayout);
				}
			}

			{
				// The row shows what getApiHost returns while this screen is being built. Saving
				// new preferences does not change it, which matches the restart note.
				TextRowView tHostRow = new TextRowView(this, "接続先", PrcmApplication.getApiHost()) {
					@Override
					public void initialize() {
						// initialize runs from the TextRowView constructor. super.initialize goes
						// first so the message view is in place before the row is marked
						// clickable.
						super.initialize();
						// クリックリスナ
						setClickable(true);
					}

					@Override
					public void onClick() {
						// This only shows the panel; the save listener is what hides it again.
						settingsLayout.setVisibility(View.VISIBLE);
					}
				};
				addRow(tHostRow);
			}

			{
				TextRowView tHostSecureRow = new TextRowView(this, "プリID接続先", PrcmApplication.getSecureHost()) {
					@Override
					public void initialize() {
						super.initialize();
						// クリックリスナ
						setClickable(true);
					}

					@Override
					public void onClick() {
						settingsLayout.setVisibility(View.VISIBLE);
					}
				};
				addRow(tHostSecureRow);
			}

			// The panel is added after both host rows, so when it is shown it opens directly below
			// them.
			this.getMainLayout().addView(settingsLayout);
			addRowSeparator();

			{
				// The row displays the viewUserId field of the current API access key as a decimal
				// string.
				TextRowView viewUserIdRow = new TextRowView(this, "viewUserId", Integer.toString(getApiAccessKey().viewUserId));
				addRow(viewUserIdRow);
			}
			addRowSeparator();
		}
	}

	/**
	 * タイトルの右側にテキストを表示するRowView
	 */
	@SuppressLint("ViewConstructor")
	public static class TextRowView extends RowView {
		/**
		 * message must be set before initialize runs, because initialize reads it to fill the text
		 * view.
		 */
		String message;

	    public TextRowView(PrcmActivityInterfaceV2 prcmActivityInterfaceV2, String title, String message) {
	        super(prcmActivityInterfaceV2, title);

	        this.message = message;

	        // initialize is called at the end of the constructor and dispatches to any subclass
	        // override, as the development-mode host rows rely on.
	        initialize();
	    }

	    @Override
	    public void initialize() {
			final float DENSITY = PrcmDisplay.getRelativeDensity(getContext());

			TextView textView = new TextView(getContext());
	        textView.setText(message);
	        textView.setGravity(Gravity.CENTER_VERTICAL);
	        // FILL_PARENT height with CENTER_VERTICAL centres the text over the full row height.
	        // The 15dp right margin keeps the text off the row's right edge.
	        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
	        lllp.rightMargin = (int)(15 * DENSITY);
	        this.addView(textView, lllp);

	        // The message view is added before RowView's own initialization runs.
	        super.initialize();
	    }

	    @Override
	    public void onClick() {
	        // Nothing.
	    }

	}

	/**
	 * 保存ボタンのリスナ
	 */
	public class BtnSaveOnClickListener implements View.OnClickListener {
		private final EditText edtTextAddr;
		private final EditText edtTextTSecureNumber;
		private final LinearLayout settingsLayout;

		public BtnSaveOnClickListener(EditText edtTextAddr, EditText edtTextTSecureNumber, LinearLayout settingsLayout) {
			this.edtTextAddr = edtTextAddr;
			this.edtTextTSecureNumber = edtTextTSecureNumber;
			this.settingsLayout = settingsLayout;
		}


		/**
		 * Both values are saved exactly as typed, empty strings included. The panel is then hidden
		 * and the stored "pref_api_key_view_user" entry is removed.
		 */
		@Override
		public void onClick(View v) {
			// 内容の保存を行う
			Preferences.addString(getContext(), "t_host", edtTextAddr.getText().toString());
			Preferences.addString(getContext(), "t_secure", edtTextTSecureNumber.getText().toString());
			settingsLayout.setVisibility(View.GONE);
			// viewUserIdを削除
			Preferences.remove(getContext(), "pref_api_key_view_user");
		}
	}
}
