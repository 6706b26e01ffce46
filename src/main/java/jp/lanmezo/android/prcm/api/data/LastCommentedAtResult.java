/*
 * An immutable pair: a res id and its last-commented-at time as a string.
 */
package jp.lanmezo.android.prcm.api.data;

public class LastCommentedAtResult {
	
	public final int resId;
	public final String lastCommentedAt;

	public LastCommentedAtResult(int resId, String lastCommentedAt) {
		super();
		this.resId = resId;
		this.lastCommentedAt = lastCommentedAt;
	}

}
