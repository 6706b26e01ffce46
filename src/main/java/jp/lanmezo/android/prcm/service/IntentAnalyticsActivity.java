/*
 * Wraps a caller's PendingIntent in a one-shot PendingIntent that opens this activity, so that an
 * analytics event, and optionally a TreasureData impression, is sent before the wrapped intent
 * runs. Both createIntent overloads go through createPendingIntent, which packs every value into
 * extras. When the activity opens, onNewIntent reads those extras back, sends the events, fires
 * the wrapped PendingIntent and finishes. onCreate passes only the first launch to onNewIntent, so
 * a recreated activity does not send the events again.
 */
package jp.lanmezo.android.prcm.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 * Intentを必要とするAnalyticsとTd　Agentの送信Event
 * 通知からWeb、アカウント遷移など
 *
 * 再作成した呼び出し元への処理依頼は現在のところ
 * 遷移用のPendingIntent のみ
 */

public class IntentAnalyticsActivity extends Activity {

    public static final String EXTRA_PENDING_INTENT = "pending_intent";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_VALUE = "value";

    public static final String EXTRA_IMP_TD_ELEMENT = "td_element";
    public static final String EXTRA_IMP_TD_SCREEN = "td_screen";
    public static final String EXTRA_IMP_TD_OPTION = "td_option";

    /**
     * @param pendingIntent IntentAnalyticsActivity を通したあとに実行したいインテントをラップしたFiring PendingIntent
     * @return イベント送信後に pendingIntent を実行する Pending Intent
     *
     */
    public static PendingIntent createIntent(Context context,PendingIntent pendingIntent,String eventCategory, String eventAction,String eventLabel ,Long value){
        // This overload passes null for all three TD values, so onNewIntent skips the TreasureData
        // upload for these wrappers.
        return createPendingIntent(context, pendingIntent, eventCategory, eventAction, eventLabel, value, null, null ,null);
    }

    /**
     * @param pendingIntent IntentAnalyticsActivity を通したあとに実行したいインテントをラップしたFiring PendingIntent
     * @return イベント送信後に pendingIntent を実行する Pending Intent
     */
    public static PendingIntent createIntent(Context context,PendingIntent pendingIntent,String eventCategory, String eventAction,String eventLabel ,Long value, String tdElement,String tdScreen,String tdOption){
        return createPendingIntent(context, pendingIntent, eventCategory, eventAction, eventLabel, value, tdElement, tdScreen ,tdOption);
    }

    private static PendingIntent createPendingIntent(Context context,PendingIntent pendingIntent,String eventCategory, String eventAction,String eventLabel ,Long value, String tdElement,String tdScreen,String tdOption){
        Intent intent = new Intent(context, IntentAnalyticsActivity.class);
        intent.putExtra(EXTRA_CATEGORY, eventCategory);
        intent.putExtra(EXTRA_ACTION, eventAction);
        intent.putExtra(EXTRA_LABEL, eventLabel);
        // A boxed Long resolves to the Serializable overload of putExtra, so a null value is
        // allowed and onNewIntent reads it back with getSerializableExtra.
        intent.putExtra(EXTRA_VALUE, value);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);

        intent.putExtra(EXTRA_IMP_TD_ELEMENT,tdElement);
        intent.putExtra(EXTRA_IMP_TD_SCREEN,tdScreen);
        intent.putExtra(EXTRA_IMP_TD_OPTION,tdOption);

        // The system ignores extras when it matches PendingIntents, so the data URI carries this
        // Intent's hash code to keep it distinct from other wrappers and stop their extras from
        // being reused.
        intent.setData(Uri.parse(String.format("prepics://prepics.com/intentAnalytics?hash=%d", intent.hashCode())));
        int requireFlag = 0;
        // FLAG_IMMUTABLE only exists from API 23 (M). FLAG_ONE_SHOT lets the wrapper be sent only
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
        } else {
            requireFlag = PendingIntent.FLAG_ONE_SHOT;
        }
        // The wrapped PendingIntent's hash code is used as the request code, which also takes part
        // in PendingIntent matching.
        return PendingIntent.getActivity(context, pendingIntent.hashCode(), intent, requireFlag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start. After a recreation the intent was already handled, so
        // handling it again would duplicate the events.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String eventCategory = intent.getStringExtra(EXTRA_CATEGORY);
        String eventAction = intent.getStringExtra(EXTRA_ACTION);
        String eventLabel = intent.getStringExtra(EXTRA_LABEL);
        Long value = (Long) intent.getSerializableExtra(EXTRA_VALUE);

        AnalyticsUtils.getInstance(this).trackEvent(this, null, eventCategory, eventAction, eventLabel, value);

        String tdElementNm = intent.getStringExtra(EXTRA_IMP_TD_ELEMENT);
        String tdScreenNm = intent.getStringExtra(EXTRA_IMP_TD_SCREEN);
        String tdOptionNm = intent.getStringExtra(EXTRA_IMP_TD_OPTION);

        // The impression is uploaded when at least one of the three TD values is present. For
        // example, only a screen name is still enough.
        if ( tdElementNm != null ||  tdScreenNm != null || tdOptionNm != null ) {
            TreasureDataUtils  tdUtil = TreasureDataUtils.getInstance();
            tdUtil.uploadImpEvent(tdElementNm, tdScreenNm, tdOptionNm);
        }

        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        // finish runs only when send succeeds. If either catch is taken, the exception is logged
        // or recorded instead of thrown, and the activity stays open.
        try {
            pendingIntent.send();
            finish();
        } catch (PendingIntent.CanceledException e) {
            Log.printStackTrace(e);
        } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
        }
    }
}
