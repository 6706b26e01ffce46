/*
 * Splits ChannelTask's error callback in two: authorization failures go to onAuthorizationRequired
 * and other exceptions go to onException. Because onError is final, subclasses supply getKey and
 * doTask and handle failures only through these two methods.
 */
package jp.lanmezo.android.prcm.worker;

import android.os.Handler;

import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;

public abstract class ApiChannelTask<T> extends ChannelTask<T> {

	/** AuthorizationRequiredException を受け取った時の処理 */
	public abstract void onAuthorizationRequired(AuthorizationRequiredException e);

	/** それ以外の例外を受け取った時の処理 */
	public abstract void onException(Exception e);

	@Override
	public final void onError(Exception e) {
		if (e instanceof AuthorizationRequiredException) {
			onAuthorizationRequired((AuthorizationRequiredException) e);
		}
		else if (e instanceof Exception) {
			onException((Exception) e);
		}
		else {
			onException(new Exception(e));
		}
	}

	public ApiChannelTask() {}

	/**
	 * The handler goes to ChannelTask, which posts onError and onFinish through it.
	 */
	public ApiChannelTask(Handler finishHandler) {
		super(finishHandler);
	}

	@Override
	public abstract String getKey();

	@Override
	public abstract T doTask() throws Exception, Channel.RetryTaskDelayedSignal;
}
