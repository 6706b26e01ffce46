/*
 * Holds the id, title, caption and up to ten tags for a picture info update. The posting
 * subclasses add file and album data.
 */
package jp.lanmezo.android.prcm.api.data;

public class PictureInfoUpdatePutParams {
	private final long gazoId;
	private final String[] tags = new String[10];
	private String title = null;
	private String caption = null;


	public PictureInfoUpdatePutParams() {
		// -1 marks an object made without an id. gazoId is final, so it cannot be set later.
		gazoId = -1;
	}

	public String getCaption() { return caption; }

	public long getGazoId() { return gazoId; }

	public String[] getTags() { return tags; }

	public String getTitle() { return title; }

	public void setCaption(final String caption) { this.caption = caption; }

	/**
	 * Copies into the fixed ten-slot array. More than ten tags throws
	 * ArrayIndexOutOfBoundsException, and fewer tags leave the later slots with their old values.
	 * getTags returns this same array.
	 */
	public void setTags(final String[] tags) { System.arraycopy(tags, 0, this.tags, 0, tags.length); }

	public void setTitle(final String title) { this.title = title; }

	public PictureInfoUpdatePutParams(final long gazoId) {
		this.gazoId = gazoId;
	}

	public PictureInfoUpdatePutParams(final PictureInfoUpdatePutParams source) {
		gazoId = source.gazoId;
		title = source.title;
		caption = source.caption;
		// Going through setTags gives the copy its own tag array instead of sharing the source's.
		setTags(source.tags);
	}
}
