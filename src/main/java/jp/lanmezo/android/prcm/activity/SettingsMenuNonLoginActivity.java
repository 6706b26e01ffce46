/*
 * Shows the settings menu for a user who is not signed in, with a single link row that opens the
 * information menu.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmLinkListActivity;

public class SettingsMenuNonLoginActivity extends PrcmLinkListActivity {

    public SettingsMenuNonLoginActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("各種設定");

        addRow(new LinkRowView(this, "お知らせ"){
            @Override
            public void onClick() {
                startActivity(getActivityLauncher().showInformationMenuActivityIntent());
            }
        });
        addRowSeparator();
        // Passes the launching intent to onNewIntent, which this class does not override, so only
        // the base class handles it.
        onNewIntent(getIntent());
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Setting Non Login";
    }
}
