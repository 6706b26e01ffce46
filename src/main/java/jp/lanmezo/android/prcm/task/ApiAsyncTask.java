/*
 * Routes a failed background task's throwable to one of two abstract hooks, so subclasses handle
 * authorization failures apart from every other error.
 */
package jp.lanmezo.android.prcm.task;

import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;

/**
 * バックグラウンド処理で発生したエラーを、認可要求とそれ以外の例外に振り分けるAsyncTaskです。
 * #__doInBackground では異常系をすべて例外として投げるように実装してください。
 * サブクラスはそれぞれの場合の処理を実装してください。
 */
public abstract class ApiAsyncTask<T> extends MyAsyncTask<T> {

    @Override
    public final void __onError(Throwable error) {
        if (error instanceof AuthorizationRequiredException) {
            __onAuthorizationRequired((AuthorizationRequiredException) error);
        } else if (error instanceof Exception) {
            __onException((Exception) error);
        } else {
            // Non-Exception throwables such as Errors are wrapped, so __onException receives an
            // Exception in every case.
            __onException(new Exception(error));
        }
    }

    public abstract void __onAuthorizationRequired(AuthorizationRequiredException e);

    public abstract void __onException(Exception e);

}
