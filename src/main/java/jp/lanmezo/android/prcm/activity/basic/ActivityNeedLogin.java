package jp.lanmezo.android.prcm.activity.basic;

/**
 * Marks an activity that works only for a logged-in user: PrcmActivityLauncher sends a user who
 * is not logged in to the login check first.
 */
public interface ActivityNeedLogin {
}
