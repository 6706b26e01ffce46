/*
 * Reports one view of a picture through PictureApi; the picture id, as a decimal string, is the
 * task key. Failures are only logged inside doTask, so onFinish gets null whether the call worked
 * or not, and onError is not reached.
 */
package jp.lanmezo.android.prcm.worker;

import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.util.Log;

public class IncreaseImageViewCountTask extends ChannelTask<Void> {

	private final ApiAccessKey apiKey;
	private final long gazoId;

	public IncreaseImageViewCountTask(ApiAccessKey apiKey, long gazoId) {
		this.apiKey = apiKey;
		this.gazoId = gazoId;
	}

	@Override
	public String getKey() {
		return Long.toString(gazoId);
	}

	@Override
	public Void doTask() {
		try {
			PictureApi.increaseViewCount(apiKey, gazoId);
		}
		catch (Exception e) {
			// エラーはログ出力のみ
			Log.printStackTrace(e);
		}
		return null;
	}
}
