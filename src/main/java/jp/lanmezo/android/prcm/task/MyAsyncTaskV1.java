/*
 * Subclass of BaseAsyncTask that fixes the progress type to Void and adds nothing else.
 */
package jp.lanmezo.android.prcm.task;

@Deprecated
public abstract class MyAsyncTaskV1<A, C> extends BaseAsyncTask<A, Void, C> {
}
