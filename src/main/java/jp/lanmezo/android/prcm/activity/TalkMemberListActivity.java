/*
 * Hosts the fragment that manages a talk's members, passes it the talk detail from the launch
 * intent and exposes that detail through getCurrentTalk. Both the detail and the fragment are
 * rebuilt from getIntent in onResume as well as on first create. The list is therefore reloaded
 * each time the screen returns to the foreground, and nothing is written to saved state.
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
import jp.lanmezo.android.prcm.view.fragment.TalkMemberListFragment;

public class TalkMemberListActivity extends PrcmActivityMainV2 implements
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
        setContentView(R.layout.talk_member_list);
        setTitle("メンバー管理");

        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Throws InvalidParameterException when the talk detail extra is absent. Otherwise it
        // replaces the container's fragment, committing even if state was already saved.
        final TalkMemberListFragment newFragment = new TalkMemberListFragment();

        if (!intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
            throw new InvalidParameterException();
        }

        final TalkDetailResult result = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
        talkDetail = result;

        newFragment.setTalkDetailArgument(result);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.commitAllowingStateLoss();
        super.onNewIntent(intent);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Re-reads the original launch intent, not any later one, so on first start the fragment
    	// is installed twice: once from onCreate and again here.
    	this.onNewIntent(getIntent());
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Member";
    }

}
