package jp.co.weltalin.android.ads.data;

import android.graphics.Bitmap;

import jp.co.weltalin.android.ads.factory.ImarkImageFactory;

/**
 * Holds one native ad's fields. Strings left unset stay null, and numbers left unset keep the
 * sentinels below.
 */
public class YJNativeAdData {

	private String adUnitId = null;
	private String adType = null;
	private String title = null;
	private String description = null;
	private String displayUrl = null;
	/**
	 * Both image holders are created here and never reassigned, so the image getters and setters
	 * always have a holder to delegate to.
	 */
	private AdImage standardImage = new AdImage();
	private AdImage lowImage = new AdImage();
	private Bitmap imarkImage = null;
	private String imarkText = null;
	private String imarkOptoutUrl = null;
	private String principal = null;
	/**
	 * -1 means the rank was never set.
	 */
	private int rank = -1;
	/**
	 * NaN means the rating was never set. Test it with Double.isNaN, since NaN == NaN is false.
	 */
	private double appRating = Double.NaN;
	/**
	 * -1 means the order was never set.
	 */
	private int order = -1;
	private String impsUrl = null;
	private String lpUrl = null;
	private String packageName = null;
	private String appMarketDialogMessage = null;
	private String appMarketDialogPositiveButtonText = null;
	private String appMarketDialogNegativeButtonText = null;
	private String designCode = null;
	private String adStatus = null;

	public YJNativeAdData() {
    // Each instance gets its imark bitmap from the factory at construction. setImarkImage can
    // later replace it, including with null.
    this.imarkImage = ImarkImageFactory.createImarkImage();
	  // The default dialog texts match the constants in AppMarketDialogFragment. The setters below
	  // override them for each ad.
	  this.appMarketDialogMessage = "アプリマーケットを起動します。";
	  this.appMarketDialogPositiveButtonText = "OK";
	  this.appMarketDialogNegativeButtonText = "キャンセル";
  }

	/**
	 * 広告ユニットIDを取得します。
	 *
	 * @return 広告ユニットID
	 */
	public String getAdUnitId() {
		return this.adUnitId;
	}

	/**
	 * 広告ユニットIDを設定します。
	 *
	 * @param adUnitId 広告ユニットID
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * 広告タイプを取得します。
	 *
	 * @return 広告タイプ
	 */
	public String getAdType() {
		return this.adType;
	}

	/**
	 * 広告タイプを設定します。
	 *
	 * @param type 広告タイプ
	 */
	public void setAdType(String type) {
		this.adType = type;
	}

	/**
	 * 広告タイトルを取得します。
	 *
	 * @return 広告タイトル
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 広告タイトルを設定します。
	 *
	 * @param title 広告タイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 広告詳細を取得します。
	 *
	 * @return 広告詳細
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * 広告詳細を設定します。
	 *
	 * @param description 広告詳細
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 広告標準画像URLを取得します。
	 *
	 * @return 広告標準画像URL
	 */
	public String getStandardImageUrl() {
		// Returns whatever the standard image holder stores. Width and height below read from the
		// same holder.
		return this.standardImage.getUrl();
	}

	/**
	 * 広告標準画像URLを設定します。
	 *
	 * @param url 広告標準画像URL
	 */
	public void setStandardImageUrl(String url) {
		this.standardImage.setUrl(url);
	}

	/**
	 * 広告標準画像横幅を取得します。
	 *
	 * @return 広告標準画像横幅
	 */
	public int getStandardImageWidth() {
		return this.standardImage.getWidth();
	}

	/**
	 * 広告標準画像横幅を設定します。
	 *
	 * @param width 広告標準画像横幅
	 */
	public void setStandardImageWidth(int width) {
		this.standardImage.setWidth(width);
	}

	/**
	 * 広告標準画像高さを取得します。
	 *
	 * @return 広告標準画像高さ
	 */
	public int getStandardImageHeight() {
		return this.standardImage.getHeight();
	}

	/**
	 * 広告標準画像高さを設定します。
	 *
	 * @param height 広告標準画像高さ
	 */
	public void setStandardImageHeight(int height) {
		this.standardImage.setHeight(height);
	}

	/**
	 * 広告Low画像URLを取得します。
	 *
	 * @return 広告Low画像URL
	 */
	public String getLowImageUrl() {
		// Low image values come from a separate holder, independent of the standard image.
		return this.lowImage.getUrl();
	}

	/**
	 * 広告Low画像URLを設定します。
	 *
	 * @param url 広告Low画像URL
	 */
	public void setLowImageUrl(String url) {
		this.lowImage.setUrl(url);
	}

	/**
	 * 広告Low画像横幅を取得します。
	 *
	 * @return 広告Low画像横幅
	 */
	public int getLowImageWidth() {
		return this.lowImage.getWidth();
	}

	/**
	 * 広告Low画像横幅を設定します。
	 *
	 * @param width 広告Low画像横幅
	 */
	public void setLowImageWidth(int width) {
		this.lowImage.setWidth(width);
	}

	/**
	 * 広告Low画像高さを取得します。
	 *
	 * @return 広告Low画像高さ
	 */
	public int getLowImageHeight() {
		return this.lowImage.getHeight();
	}

	/**
	 * 広告Low画像高さを設定します。
	 *
	 * @param height 広告Low画像高さ
	 */
	public void setLowImageHeight(int height) {
		this.lowImage.setHeight(height);
	}

	/**
	 * iマーク画像を取得します。
	 *
	 * @return iマーク画像
	 */
	public Bitmap getImarkImage() {
		return this.imarkImage;
	}

	/**
	 * iマーク画像を設定します。
	 *
	 * @param image iマーク画像
	 */
	public void setImarkImage(Bitmap image) {
		this.imarkImage = image;
	}

	/**
	 * iマークテキストを取得します。
	 *
	 * @return iマークテキスト
	 */
	public String getImarkText() {
		return this.imarkText;
	}

	/**
	 * iマークテキストを設定します。
	 *
	 * @param imarkText iマークテキスト
	 */
	public void setImarkText(String imarkText) {
		this.imarkText = imarkText;
	}

	/**
	 * iマークオプトアウトURLを取得します。
	 *
	 * @return iマークオプトアウトURL
	 */
	public String getImarkOptoutUrl() {
		return this.imarkOptoutUrl;
	}

	/**
	 * iマークオプトアウトURLを設定します。
	 *
	 * @param imarkOptoutUrl iマークオプトアウトURL
	 */
	public void setImarkOptoutUrl(String imarkOptoutUrl) {
		this.imarkOptoutUrl = imarkOptoutUrl;
	}

	/**
	 * 広告主名を取得します。
	 *
	 * @return 広告主名
	 */
	public String getPrincipal() {
		return this.principal;
	}

	/**
	 * 広告主名を設定します。
	 *
	 * @param principal 広告主名
	 */
	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/**
	 * アプリランクを取得します。
	 *
	 * @return アプリランク
	 */
	public int getRank() {
		// -1 if setRank was never called.
		return this.rank;
	}

	/**
	 * アプリランクを設定します。
	 *
	 * @param rank アプリランク
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * アプリレーティングを取得します。
	 *
	 * @return アプリレーティング
	 */
	public double getAppRating() {
		// NaN if setAppRating was never called.
		return this.appRating;
	}

	/**
	 * アプリレーティングを設定します。
	 *
	 * @param appRating アプリレーティング
	 */
	public void setAppRating(double appRating) {
		this.appRating = appRating;
	}

	/**
	 * 広告表示URLを取得します。
	 *
	 * @return 広告表示URL
	 */
	public String getDisplayUrl() {
		return this.displayUrl;
	}

	/**
	 * 広告表示URLを設定します。
	 *
	 * @param displayUrl 広告表示URL
	 */
	public void setDisplayUrl(String displayUrl) {
		this.displayUrl = displayUrl;
	}

	/**
	 * 広告並び順インデックスを取得します。
	 *
	 * @return 広告並び順インデックス
	 */
	public int getOrder() {
		// -1 if setOrder was never called.
		return this.order;
	}

	/**
	 * 広告並び順インデックスを設定します。
	 *
	 * @param order 広告並び順インデックス
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * インプレッション計測用URLを取得します。
	 *
	 * @return インプレッション計測用URL
	 */
	public String getImpsUrl() {
		return this.impsUrl;
	}

	/**
	 * インプレッション計測用URLを設定します。
	 *
	 * @param impsUrl インプレッション計測用URL
	 */
	public void setImpsUrl(String impsUrl) {
		this.impsUrl = impsUrl;
	}

	/**
	 * 広告遷移先URLを取得します。
	 *
	 * @return 広告遷移先URL
	 */
	public String getLpUrl() {
		return this.lpUrl;
	}

	/**
	 * 広告遷移先URLを設定します。
	 *
	 * @param lpUrl 広告遷移先URL
	 */
	public void setLpUrl(String lpUrl) {
		this.lpUrl = lpUrl;
	}

	/**
	 * アプリパッケージ名を取得します。
	 *
	 * @return アプリパッケージ名
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * アプリパッケージ名を設定します。
	 *
	 * @param packageName アプリパッケージ名
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * アプリマーケット遷移ダイアログメッセージを取得します。
	 *
	 * @return アプリマーケット遷移ダイアログメッセージ
	 */
	public String getAppMarketDialogMessage() {
		return this.appMarketDialogMessage;
	}

	/**
	 * アプリマーケット遷移ダイアログメッセージを設定します。
	 *
	 * @param appMarketDialogMessage アプリマーケット遷移ダイアログメッセージ
	 */
	public void setAppMarketDialogMessage(String appMarketDialogMessage) {
		this.appMarketDialogMessage = appMarketDialogMessage;
	}

	/**
	 * アプリマーケット遷移ダイアログ OK ボタンテキストを取得します。
	 *
	 * @return アプリマーケット遷移ダイアログ OK ボタンテキスト
	 */
	public String getAppMarketDialogPositiveButtonText() {
		return this.appMarketDialogPositiveButtonText;
	}

	/**
	 * アプリマーケット遷移ダイアログ OK ボタンテキストを設定します。
	 *
	 * @param appMarketDialogPositiveButtonText アプリマーケット遷移ダイアログ OK ボタンテキスト
	 */
	public void setAppMarketDialogPositiveButtonText(String appMarketDialogPositiveButtonText) {
		this.appMarketDialogPositiveButtonText = appMarketDialogPositiveButtonText;
	}

	/**
	 * アプリマーケット遷移ダイアログ キャンセルボタンテキストを取得します。
	 *
	 * @return アプリマーケット遷移ダイアログ キャンセルボタンテキスト
	 */
	public String getAppMarketDialogNegativeButtonText() {
		return this.appMarketDialogNegativeButtonText;
	}

	/**
	 * アプリマーケット遷移ダイアログ キャンセルボタンテキストを設定します。
	 *
	 * @param appMarketDialogNegativeButtonText アプリマーケット遷移ダイアログ キャンセルボタンテキスト
	 */
	public void setAppMarketDialogNegativeButtonText(String appMarketDialogNegativeButtonText) {
		this.appMarketDialogNegativeButtonText = appMarketDialogNegativeButtonText;
	}

	/**
	 * デザインコードを取得します。
	 *
	 * @return デザインコード
	 */
	public String getDesignCode() {
		return this.designCode;
	}

	/**
	 * デザインコードを設定します。
	 *
	 * @param designCode デザインコード
	 */
	public void setDesignCode(String designCode) {
		this.designCode = designCode;
	}

	/**
	 * 広告ステータスを取得します。
	 *
	 * @return ステータス
	 */
	public String getAdStatus() {
		return this.adStatus;
	}

	/**
	 * 広告ステータスを設定します。
	 *
	 * @param status ステータス
	 */
	public void setStatus(String status) {
		// The setter is named setStatus, not setAdStatus. It writes the same field that
		// getAdStatus reads.
		this.adStatus = status;
	}
}
