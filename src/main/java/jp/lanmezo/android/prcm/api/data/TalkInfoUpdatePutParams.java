package jp.lanmezo.android.prcm.api.data;

/**
 * トークの作成・編集 (TalkApi.create/update) のパラメータ.
 */
public class TalkInfoUpdatePutParams {
	/**
	 * -1 until setTalkId is called (a talk being created has no id yet).
	 */
	private long talkId = -1;
	/**
	 * Categories and tags are fixed arrays of 5 and 10 slots (TalkInfoParams parcels them with
	 * these lengths). The getters return the arrays themselves.
	 */
	private final String[] categories = new String[5];
	private final String[] tags = new String[10];
	private String title = null;
	private String caption = null;

	public TalkInfoUpdatePutParams() {
	}

	public long getTalkId() { return talkId; }

	public void setTalkId(final long talkId) { this.talkId = talkId; }

	public String getTitle() { return title; }

	public void setTitle(final String title) { this.title = title; }

	public String getCaption() { return caption; }

	public void setCaption(final String caption) { this.caption = caption; }

	public String[] getCategories() { return categories; }

	/**
	 * Copies into the 5 slots and clears the rest; more than 5 entries throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setCategories(final String[] categories) { fill(this.categories, categories); }

	public String[] getTags() { return tags; }

	/**
	 * Copies into the 10 slots and clears the rest; more than 10 entries throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTags(final String[] tags) { fill(this.tags, tags); }

	private static void fill(final String[] slots, final String[] values) {
		java.util.Arrays.fill(slots, null);
		if (values != null) {
			System.arraycopy(values, 0, slots, 0, values.length);
		}
	}
}
