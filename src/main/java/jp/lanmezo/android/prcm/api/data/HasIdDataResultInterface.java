/*
 * Gives each API result one long id through getDataId.
 */
package jp.lanmezo.android.prcm.api.data;

public interface HasIdDataResultInterface {

	public long getDataId();
}
