/*
 * Handles the HTTP result of an ad request. Success parses the JSON into an ADGResponse stored on
 * the ADG, clears the schedule ID if the response requires it, then calls processAdResponse. Error
 * clears the schedule ID, drops the response and reports COMMUNICATION_ERROR.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONObject;

public final class ResponseListener implements AsyncTaskListener {

    public final ADG adg;

    public ResponseListener(ADG adg) {
        super();
        this.adg = adg;
    }

    @Override
    public final void onSuccess(Object o) {
        // The cast assumes the task delivers a String.
        String result = (String) o;
        LogUtils.d("HTTP request succeeded.");
        try {
            JSONObject respJson = JsonUtils.fromJson(result);
            ADG.setAdResponse(adg, new ADGResponse(respJson));
            if (ADG.getScheduleIdManager(adg).shouldClearScheduleId(ADG.getAdResponse(adg))) {
                ADG.getScheduleIdManager(adg).clearScheduleId();
            }
            ADG.processAdResponse(adg);
        } catch (NullPointerException e) {
            LogUtils.w("adView has already been released.");
        }
    }

    @Override
    public final void onError(Exception e) {
        LogUtils.d("HTTP request failed.");
        ADG.getScheduleIdManager(adg).clearScheduleId();
        e.printStackTrace();
        ADG.setAdResponse(adg, null);
        ADG.getListener(adg).onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
    }
}
