/*
 * Holds the image id, which is fixed at construction, and the comment text and reply target, which
 * are set afterwards; comment stays null until setComment is called.
 */
package jp.lanmezo.android.prcm.api.data;

/**
 * 画像へのコメント投稿のパラメータ (PictureCommentApi.post).
 */
public class CommentPostParams {

	final private long gazoId;
	private String comment = null;
	/**
	 * 返信先のコメント番号; 0 (no reply target) until setRefNo is called.
	 */
	private int refNo = 0;

	public CommentPostParams(long gazoId) {
		this.gazoId = gazoId;
	}

	public long getGazoId() {
		return this.gazoId;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** 返信コメントのコメント番号 */
	public int getRefNo() {
		return this.refNo;
	}

	/** 返信コメントのコメント番号を設定する */
	public void setRefNo(int refNo) {
		this.refNo = refNo;
	}
}
