package jp.lanmezo.android.prcm.preferences;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Backs up the BackupPreferences file ("pref_key_app_info") with Android's key/value backup, so
 * what it records survives a reinstall.
 */
public class DataBackupAgent extends BackupAgentHelper {

    private static final String PREFERENCES_FILE = "pref_key_app_info";
    private static final String BACKUP_KEY = "app_info";

    @Override
    public void onCreate() {
        addHelper(BACKUP_KEY, new SharedPreferencesBackupHelper(this, PREFERENCES_FILE));
    }

    /**
     * Tells the backup service that the backed-up data changed; it runs a backup later.
     */
    public static void requestBackup(Context context) {
        new BackupManager(context).dataChanged();
    }
}
