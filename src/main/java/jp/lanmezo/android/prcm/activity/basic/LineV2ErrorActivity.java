package jp.lanmezo.android.prcm.activity.basic;

import android.os.Bundle;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;

/**
 * Shown when the API answers 412: the stored login came from the old LINE login, which the server
 * no longer accepts. The user is asked to log in again, which replaces the stored access key.
 */
public class LineV2ErrorActivity extends PrcmActivityV2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_line_v2_error);
        _findViewById(R.id.core_line_v2_error_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login form, with the refused account key dropped first as the app's logout drops it.
                startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent().putExtra(LoginCheckAndLoginActivityV2.EXTRA_LOGOUT, true));
                finish();
            }
        });
    }

    /**
     * Already on this screen.
     */
    @Override
    public void onEventMainThread(LineV2ErrorEvent event) {
    }

    @Override
    public String getAnalyticsScreenName() {
        return "LINE v2 Error";
    }
}
