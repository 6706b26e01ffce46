/*
 * Opens the authentication page in the in-app web browser with the intent's "code" extra added as
 * a URI parameter. Starts of LoginCheckAndLoginActivityV2 from this screen get this activity's
 * redirect data copied into them, and this screen then closes.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public final class WebAuthenticateActivity
        extends PrcmWebBrowserActivityV2
{
    public void onCreate(Bundle savedInstanceState)
    {
        setDefaultParameters(R.string.menu_authenticate,
                PrcmWebBrowserActivityV2.setUriParams(String.format(PrcmApplication.getUrlPrefix("https://") + "%s%s", new Object[]{PrcmApplication.getWebHost(), "/register/authenticate?mode=app&record=account&re=true"}),
                        "code", getIntent().getStringExtra("code")));

        super.onCreate(savedInstanceState);
        hideFooterNavigation();
    }

    public void startActivity(Intent intent)
    {
        // Only explicit intents whose target class is LoginCheckAndLoginActivityV2 are
        // intercepted, and intents with no component pass straight through.
        if ((intent.getComponent() != null) && (LoginCheckAndLoginActivityV2.class.getName().equals(intent.getComponent().getClassName())))
        {
            // Redirect data from this activity's intent is copied into the outgoing intent, so the
            // login flow can return to the target first requested, and then this screen finishes.
            LoginCheckAndLoginActivityV2.copyRedirectIntent(getIntent(), intent);
            super.startActivity(intent);
            finish();
            return;
        }
        super.startActivity(intent);
    }

    public String getAnalyticsScreenName()
    {
        return "Register";
    }
}
