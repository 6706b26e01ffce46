/*
 * Public fields that gather the images, text, target talk, album and sharing choice for one image
 * upload screen.
 */
package jp.lanmezo.android.prcm.api.data.list;

import jp.lanmezo.android.prcm.api.data.AlbumDetailList;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;

public class ImageUploadActivityData {
	
	// アップロードするための画像データ。
	public ImageGallerySelectedList imageGallerySelectedImageList = new ImageGallerySelectedList();
	
	// アップロード画像のタイトル
	public String title;
	
	// アップロード画像の説明文
	public String explain;
	
	// アップロード画像のタグ情報
	public String tag;
	
	
	/**
	 * 投稿先スレ機能
	 * 未設定ならnullが入る想定
	 */
	public TalkDetailResult targetTalkDetail = null;
	
	/**
	 * 投稿先アルバム機能
	 * アルバムを指定しないなら、null
	 */
	public AlbumDetailList albumList = null;
	
	/**
	 * Starts at 0L; any code holding this object can change it, because it is a public field.
	 */
	public long listPostAlbumLastId = 0L;
	/**
	 * twitter共有OnOff
	 */
	
	public Boolean twitterPostingOn = false;	
}
