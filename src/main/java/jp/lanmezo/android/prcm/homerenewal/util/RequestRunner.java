/*
 * A Runnable template for a request: run calls onRequestStart with the stored key and args, then
 * always calls onComplete. Any exception from onRequestStart is logged and swallowed, and
 * onComplete then receives null. A null in onComplete therefore means either a failure or a
 * request that truly returned null.
 */
package jp.lanmezo.android.prcm.homerenewal.util;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.util.Log;

public abstract class RequestRunner<T> implements Runnable {


	ApiAccessKey apikey;
	String[] args;

	public RequestRunner(ApiAccessKey apikey, String[] args) {
		this.args = args;
		this.apikey = apikey;
	}

	private void execute() {
		T result = null;
		try {
			result = this.onRequestStart(this.apikey, this.args);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		this.onComplete(result);
	}

    public abstract T onRequestStart(ApiAccessKey apikey, String[] args) throws Exception;
	public abstract void onComplete(T t);

	public void run() {
		this.execute();
	}

}
