package jp.lanmezo.android.prcm.activity.basic;

/**
 * Marks an activity of which only one instance stays open: when a new one is created,
 * PrcmActivityV2 finishes the earlier instances of the same class.
 */
public interface ActivityIsSingleton {
}
