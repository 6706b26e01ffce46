/*
 * Shows a GazoResHistoryFragment in the layout's fragment container, sets the screen title, and
 * uploads a "view_like_comment_list" impression once for each onCreate.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.GazoResHistoryFragment;

public class GazoResHistoryActivity extends PrcmActivityMainV2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gazo_res_history);

        GazoResHistoryFragment gazoResHistoryFragment = new GazoResHistoryFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, gazoResHistoryFragment);
        // commitAllowingStateLoss avoids an exception if the state is already saved, at the cost
        // of possibly losing the fragment on restore.
        ft.commitAllowingStateLoss();

        setTitle("いいね・コメント一覧");

        // Runs on every onCreate, so a recreated activity, e.g. after rotation, uploads the
        // impression again.
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("view_like_comment_list");
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Gazo Res History";
    }
}
