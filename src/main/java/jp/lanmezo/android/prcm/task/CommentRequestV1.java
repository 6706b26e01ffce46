/*
 * Holds the parameters of a comment request in the same shape as the count request. The
 * constructor fixes count, sinceId and pictureId; albumId and only are optional and mutable
 * through their setters.
 */
package jp.lanmezo.android.prcm.task;

@Deprecated
public final class CommentRequestV1 {
	public final static String ITEM_COMMENTS = "comments";

	public int getCount() {
		return count;
	}

	public int getSinceId() {
		return sinceId;
	}

	public String getPictureId() {
		return pictureId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getOnly() {
		return only;
	}

	public void setOnly(String only) {
		this.only = only;
	}

	private final int count;
	private final int sinceId;
	private final String pictureId;
	/**
	 * Starts as null; setAlbumId may later replace it, including with null again.
	 */
	private String albumId;
	private String only;

	public CommentRequestV1(int count, int sinceId, String pictureId) {
		this.count = count;
		this.sinceId = sinceId;
		this.pictureId = pictureId;
	}
}
