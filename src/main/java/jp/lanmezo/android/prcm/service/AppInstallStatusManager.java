/*
 * Runs start-up bookkeeping: preference migration when the version changes, logging a first-launch
 * or reinstall event, and a launch event that carries the notification permission state.
 * versionUpProcedure sets the first-start flag when no version was stored, and firstAppStart
 * clears it after logging.
 */
package jp.lanmezo.android.prcm.service;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.preferences.BackupPreferences;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class AppInstallStatusManager {
	Context context;
	Activity activity;

	public AppInstallStatusManager(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * 最初のアプリ起動の処理
	 */
	public void firstAppStart() {
		// A set installed flag means an install was already recorded, so the launch is logged as a
		// reinstall. Otherwise the flag is set here so that later calls take the reinstall branch.
		if (BackupPreferences.getAppInstalled(context)) {
			TreasureDataUtils.getInstance().uploadEventsToActivity("reinstall_app_start");
		} else {
			TreasureDataUtils.getInstance().uploadEventsToActivity("first_app_start");
			BackupPreferences.setAppInstalled(context, true);
		}
		Preferences.setFirstAppStarted(context, false);
	}

	public void uploadApplaunchEventLog() {
		TreasureDataUtils.getInstance(context).uploadEventsToActivity("app_launch");
		String value;
		if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
			value = "ON";
		} else {
			value = "OFF";
		}
		TreasureDataUtils.getInstance(context).uploadImpEvent("app_launch", "notification_setting", value);
	}
	/**
	 * バージョンアップ時の処理
	 */
	public void versionUpProcedure() {
		String stored_version_name = Preferences.getString(activity, "pref_version");
		String current_version_name = PrcmApplication.getVersionName();
		int current_version_code = PrcmApplication.getVersionCode();

		// バージョンが変わっていなければここでは何もしない
		if (current_version_name.equals(stored_version_name)) {
			return;
		}

		// A missing or empty stored version means no earlier run saved one, so this counts as a
		// fresh start. Any other stored value that differs counts as an upgrade.
		if (stored_version_name == null || stored_version_name.equals("")) {
			// 初回起動
			if (Preferences.hasAuthApiKey(activity)) {
				//既にキーを持っているばあいの処理
				Preferences.setUseNotificationSound(activity, true);
				Preferences.setUseNotificationVibrate(activity, true);
			}
			Preferences.setFirstAppStarted(context, true);
		}else {
			// アップグレード時の処理
			// クライアントのレシート（FCM)を最新にする
			PrcmFirebaseMessagingService.doReRegistToServer(context);
			Preferences.setAlreadySaveSearchWord(context, true);
		}

		// -1 means the member state was never set. It is filled in as 1 or 0 depending on whether
		// an account exists.
		if (Preferences.getAccountMember(activity) == -1) {
			if (Preferences.hasAccount(activity)) {
				Preferences.setAccountMember(activity, 1);
			} else {
				Preferences.setAccountMember(activity, 0);
			}
		}
		if (Preferences.getFirstAppStartedTimestamp(activity) == 0L) {
			Preferences.setFirstAppStartedTimestamp(context);
		}

		// 今回のバージョン名、バージョンコードを保存
		Preferences.addString(activity, "pref_version", current_version_name);
		// The version is saved last, so an exception earlier in the method leaves the old version
		// stored and the whole procedure runs again on the next call.
		Preferences.addInt(activity, "pref_version_code", current_version_code);
	}
}
