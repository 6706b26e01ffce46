package jp.lanmezo.android.prcm.adapter;

/**
 * Reports the number of distinct items, apart from any repeated copies the adapter exposes.
 */
public interface LoopableAdapter {

	public int getRealCount();

}
