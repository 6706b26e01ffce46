/*
 * Hosts the fragment that lists a talk's blocked members and hands it the talk detail from the
 * launch intent, exposing the same detail through getCurrentTalk. On first creation, onNewIntent
 * reads the detail and installs a fresh fragment. After recreation only the detail is restored
 * from the saved bundle, and the fragment is left to the fragment manager's own restore.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.view.fragment.TalkMemberBlockedListFragment;

public class TalkMemberBlockedListActivity extends PrcmActivityMainV2 implements
        PrcmTalkActivityInterface {
    // extras
    public static final String INTENT_EXTRA_TALK_DETAIL = "talkDetail";

    // instance fields
    private TalkDetailResult talkDetail = null;

    // override methods
    @Override
    public TalkDetailResult getCurrentTalk() {
        return talkDetail;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_member_blocked_list);
        setTitle("外したユーザー");

        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            talkDetail = savedInstanceState.getParcelable(INTENT_EXTRA_TALK_DETAIL);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INTENT_EXTRA_TALK_DETAIL, talkDetail);
    }

    /**
     * Requires the talk detail extra and throws InvalidParameterException without it. Every call
     * replaces whatever fragment is in the container with a new one that carries this detail.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        final TalkMemberBlockedListFragment newFragment = new TalkMemberBlockedListFragment();

        if (!intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
            throw new InvalidParameterException();
        }

        final TalkDetailResult result = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
        talkDetail = result;

        newFragment.setTalkDetailArgument(result);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment);
        // Commits even after state has been saved, so a late intent still swaps the fragment, but
        // that change is not part of the saved state.
        transaction.commitAllowingStateLoss();
        super.onNewIntent(intent);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Block";
    }

}
