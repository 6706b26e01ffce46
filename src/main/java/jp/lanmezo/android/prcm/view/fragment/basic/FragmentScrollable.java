/*
 * Contract for a fragment that can scroll its content back to the top.
 */
package jp.lanmezo.android.prcm.view.fragment.basic;

public interface FragmentScrollable {
    public void scrollTop();
}
