/*
 * Fragment that only shows the empty my-collection layout.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

public class MyCollectionEmptyFragment extends PrcmFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.mycolle_empty, container, false);
    }
}
