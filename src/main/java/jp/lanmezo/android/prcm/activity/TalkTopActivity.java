/*
 * Hosts the talk top screen. onCreate sets the layout, adds a TalkTopFragment to the fragment
 * container only when none is present, sets the title and hides the header line. The analytics
 * screen name is kept in a package-visible field that getAnalyticsScreenName returns.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.view.fragment.TalkTopFragment;

public class TalkTopActivity extends PrcmActivityMainV2
        implements ActivityNeedLogin {

    private static final String FRAGMENT_TAG = "main_content_tag";

    String analyticsScreenName = "Talk Top";

    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, FRAGMENT_TAG);
        // commitAllowingStateLoss lets the add go through even after the activity's state was
        // saved, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getAnalyticsScreenName() {
        return this.analyticsScreenName;
    }

    public void hideHeaderLine() {
        View topBorder = findViewById(R.id.frame_main_header_line);
        // GONE removes the line from the layout so it takes no space.
        topBorder.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_top);

        // On recreation the fragment manager already holds the fragment under FRAGMENT_TAG, so
        // this check prevents adding a second copy.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            setFragment(new TalkTopFragment());
        }

        setTitle("トーク");

        hideHeaderLine();
    }
}
