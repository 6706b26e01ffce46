/*
 * Shows the settings menu for a signed-in user as a list of link rows, and each row opens another
 * screen through the activity launcher. A profile received in the intent is kept in a field and
 * handed on to the profile settings screen. Two screens are opened for a result. Profile settings
 * can report a reload, which is passed back to this activity's caller. Logout is reached after an
 * OK/cancel confirmation dialog, and when it returns the home tab is started and this menu closes.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmLinkListActivity;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;

public class SettingsMenuActivity extends PrcmLinkListActivity {

    /**
     * Request codes for the two screens opened for a result; onActivityResult tells them apart
     * only by value, so the two must differ.
     */
    private static final int REQUEST_CODE_PROFILE_SETTING = PrcmActivityV2.generateViewId();
    private static final int REQUEST_CODE_LOGOUT = PrcmActivityV2.generateViewId();

    /**
     * Result code given to this activity's caller when profile settings reports a reload; it
     * equals RESULT_FIRST_USER, the first value Android leaves free for app-defined results.
     */
    public static final int RESULT_RELOAD = RESULT_FIRST_USER;

    /**
     * LogoutRowView shows the confirmation dialog under this id, and onOk acts only when it gets
     * the same id back.
     */
    private static final int DIALOG_ID_LOGOUT_CONFIRM = 100;

    public static final String INTNT_EXTRA_PROFILE_API_RESULT = "profile_api_result";

    /**
     * Profile from the latest intent that carried the extra; it stays null if none did and is
     * passed as is to the profile settings screen.
     */
    private ProfileApiResult profile;

    public SettingsMenuActivity() {
        super();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload reported by profile settings is handed to this activity's caller and the menu
        // closes; any other result leaves it open, and either way control falls through to super.
        if (requestCode == REQUEST_CODE_PROFILE_SETTING) {
            if (resultCode == RESULT_RELOAD) {
                setResult(RESULT_RELOAD);
                finish();
            }
        }
        // Whatever result the logout screen returns, the home tab is started and the menu
        // finishes; returning here skips super for this request.
        if (requestCode == REQUEST_CODE_LOGOUT) {
            startActivity(getActivityLauncher().showTabHomeActivityIntent());
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("各種設定");

        // Rows appear in the order they are added, each followed by a separator, with the logout
        // row last.
        addRow(new ShowProfileSettingsActivityLinkRowView(this));
        addRowSeparator();

        addRow(new ShowGazoResHistoryActivityLinkRowView(this));
        addRowSeparator();
        addRow(new ShowFollowAlbumListActivityLinkRowView(this));
        addRowSeparator();

        addRow(new ShowNotificationSettingsActivityLinkRowView(this));
        addRowSeparator();
        addRow(new ShowAccountSettingsActivityLinkRowView(this));
        addRowSeparator();
        addRow(new ShowBlockedUserListActivityLinkRowView(this));
        addRowSeparator();
        addRow(new ShowInformationMenuActivityLinkRowView(this));
        addRowSeparator();

        addRow(new LogoutRowView(this));
        addRowSeparator();

        // Runs the launching intent through onNewIntent so the profile extra is read on first
        // creation the same way as on later intents.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without the extra the previous profile is kept rather than cleared.
        if (intent.hasExtra(INTNT_EXTRA_PROFILE_API_RESULT)) {
            this.profile = intent.getParcelableExtra(INTNT_EXTRA_PROFILE_API_RESULT);
        }
    }

    @Override
    public void onOk(int dialogId, PrcmDialogFragment dialog) {
        // Confirming only starts the logout screen; the follow-up happens when it returns to
        // onActivityResult with REQUEST_CODE_LOGOUT.
        if (dialogId == DIALOG_ID_LOGOUT_CONFIRM) {
            startActivityForResult(getActivityLauncher().showLogoutActivityIntent(),
                    REQUEST_CODE_LOGOUT);
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Setting";
    }

    /**
     * Tapping this row asks for confirmation instead of logging out at once, and the OK answer
     * arrives in onOk.
     */
    public class LogoutRowView extends PrcmLinkListActivity.RowView {

        public LogoutRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, "ログアウト");
        }

        @Override
        public void onClick() {
            PrcmDialogFragment frag = new PrcmOkCancelDialog();
            frag.setMessage("ログアウトします。よろしいですか？");
            showDialog(frag, DIALOG_ID_LOGOUT_CONFIRM, "logout");
        }
    }

    public class ShowInformationMenuActivityLinkRowView extends PrcmLinkListActivity.LinkRowView {
        public ShowInformationMenuActivityLinkRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, R.string.menu_informations);
        }

        @Override
        public void onClick() {
            startActivity(getActivityLauncher().showInformationMenuActivityIntent());
        }
    }

    public class ShowBlockedUserListActivityLinkRowView extends PrcmLinkListActivity.LinkRowView {
        public ShowBlockedUserListActivityLinkRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, "ブロックユーザーの一覧");
        }

        @Override
        public void onClick() {
            startActivity(getActivityLauncher().showBlockedUserListActivityIntent());
        }
    }

    public class ShowAccountSettingsActivityLinkRowView extends PrcmLinkListActivity.LinkRowView {
        public ShowAccountSettingsActivityLinkRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, "会員設定");
        }

        @Override
        public void onClick() {
            startActivity(getActivityLauncher().showAccountSettingActivityIntent());
        }
    }

    public class ShowNotificationSettingsActivityLinkRowView extends
            PrcmLinkListActivity.LinkRowView {
        public ShowNotificationSettingsActivityLinkRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, "通知設定");
        }

        @Override
        public void onClick() {
            startActivity(getActivityLauncher().showNotificationSettingsActivityIntent());
        }
    }

    public class ShowFollowAlbumListActivityLinkRowView extends PrcmLinkListActivity.LinkRowView {
        public ShowFollowAlbumListActivityLinkRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, "アルバム更新一覧");
        }

        @Override
        public void onClick() {
            startActivity(getActivityLauncher().showFollowAlbumListActivity());
        }
    }

    public class ShowGazoResHistoryActivityLinkRowView extends PrcmLinkListActivity.LinkRowView {
        public ShowGazoResHistoryActivityLinkRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, "いいね・コメント一覧");
        }

        @Override
        public void onClick() {
            startActivity(getActivityLauncher().showGazoResHistoryActivity());
        }
    }

    public class ShowProfileSettingsActivityLinkRowView extends PrcmLinkListActivity.LinkRowView {
        public ShowProfileSettingsActivityLinkRowView(PrcmActivityInterfaceV2 _activity) {
            super(_activity, "プロフィール設定");
        }

        @Override
        public void onClick() {
            // Calls the outer activity's startActivityForResult with the request code so the
            // answer reaches SettingsMenuActivity.onActivityResult; the other link rows use
            // startActivity and expect no result.
            SettingsMenuActivity.this.startActivityForResult(
                    getActivityLauncher().showProfileSettingActivityIntent(profile),
                    REQUEST_CODE_PROFILE_SETTING);
        }
    }

}
