/*
 * Holds the parameters for posting a talk comment: a fixed talk id, the comment text and a reply
 * reference id.
 */
package jp.lanmezo.android.prcm.api.data;

public class TalkCommentPostParams {
	
	final private long talkId;
	private String comment = null;
	/**
	 * Stays -1 until setRefId is called.
	 */
	int refId = -1;
	
	public TalkCommentPostParams() {
		// With no talk id given, -1 is stored.
		this.talkId = -1L;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	/** 返信コメントのリファレンスコメントID */
	public int getRefId() {
		return this.refId;
	}
	
	public long getTalkId() {
		return this.talkId;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/** 返信コメントのリファレンスコメントIDを設定する */
	public void setRefId(int refId) {
		this.refId = refId;
	}
	
	public TalkCommentPostParams(long talkId) {
		this.talkId = talkId;
	}

}
