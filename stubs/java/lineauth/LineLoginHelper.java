// Stand-in for the LINE SDK login facade (lineauth.LineLoginHelper). It signs no one in: the login intent opens
// LineLoginActivity, which closes at once as cancelled, and the parsed result is CANCEL (or the code the
// result carries), so the app falls back to its own login form and web-based LINE login.
package lineauth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineLoginHelper {
    static final String EXTRA_CHANNEL_ID = "lineauth.channel_id";
    static final String EXTRA_RESPONSE_CODE = "lineauth.response_code";

    private LineLoginHelper() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineLoginActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult parseLoginResult(Intent data) {
        LineApiResponseCode code = LineApiResponseCode.CANCEL;
        if (data != null && data.hasExtra(EXTRA_RESPONSE_CODE)) {
            code = LineApiResponseCode.valueOf(data.getStringExtra(EXTRA_RESPONSE_CODE));
        }
        return new LineLoginResult(code, null);
    }
}
