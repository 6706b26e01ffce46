/*
 * Logs a funnel of data-transfer events to Firebase. Preferences stores the last completed step
 * number, and a step is sent only when it is exactly one above it. Showing the modal stores the
 * transfer type and always sends. Later steps go through sendEventIfNeeded or
 * sendLoginEventIfNeeded, and the suggest type adds a "_suggest" suffix to each event name.
 */
package jp.lanmezo.android.prcm.util;


import android.content.Context;

import jp.lanmezo.android.prcm.preferences.Preferences;

public class DataTransferConversionManager {

    private static boolean checkRequiredEventIsCompleted(Context context, int targetEvent) {
        // With step 4 stored, only step 5 passes; repeating step 4 or skipping to 6 is ignored.
        return Preferences.getDataTransferCompletedEvent(context) + 1 == targetEvent;
    }

    private static int getType(Context context){
        return Preferences.getDataTransferType(context);
    }

    private static void sendEvent(Context context, String eventId, int targetEvent){
        // Ids that StringUtils.isNotEmpty rejects are dropped without marking the step done.
        if( !StringUtils.isNotEmpty(eventId) ) return;
        if (getType(context) == DATA_TRANSFER_TYPE_SUGGEST) {
            eventId = eventId.concat("_suggest");
        }
        FirebaseUtils.logEvent(context, eventId);
        // Marks the step completed after logging, which unlocks the next step number.
        setCompletedEvent(context, targetEvent);
    }

    /**
     * Types, steps and login types share one run of numbers; steps 3 to 6 must stay consecutive
     * for the one-above check to advance.
     */
    public static int DATA_TRANSFER_TYPE_SUGGEST = 1;
    public static int DATA_TRANSFER_TYPE_PROF = 2;
    public static int DATA_TRANSFER_EVENT_SHOW_MODAL = 3;
    public static int DATA_TRANSFER_EVENT_TAP_DATA_TRANSFER_BUTTON = 4;
    public static int DATA_TRANSFER_EVENT_DO_LOGIN = 5;
    public static int DATA_TRANSFER_EVENT_DONE_LOGIN = 6;
    public static int LOGIN_TYPE_LINE = 7;
    public static int LOGIN_TYPE_TWITTER = 8;
    public static int LOGIN_TYPE_MAIL = 9;
    public static int LOGIN_TYPE_REGISTER = 10;


    private static void setCompletedEvent(Context context, int event){
        Preferences.setDataTransferCompletedEvent(context, event);
    }

    private static void setType(Context context, int type){
        Preferences.setDataTransferType(context, type);
    }

    public static void sendShowModalEvent(Context context, int type){
        // Stores the type before sending, and resets the completed step to 3 whatever the earlier
        // progress, so the funnel can start over.
        setType(context, type);
        sendEvent(
                context, "show_data_transfer_modal", DataTransferConversionManager.DATA_TRANSFER_EVENT_SHOW_MODAL);
    }

    public static void sendEventIfNeeded(Context context, int event){
        // Only steps 4 and 6 have event names; other numbers fall through and record nothing.
        if( checkRequiredEventIsCompleted(context, event) == false) return;
        String eventId = "";
        if (event == DATA_TRANSFER_EVENT_TAP_DATA_TRANSFER_BUTTON) {
            eventId = "click_data_transfer_button";
        }
        else if (event == DATA_TRANSFER_EVENT_DONE_LOGIN){
            eventId = "data_transfer_login_finish";
        }
        if( StringUtils.isNotEmpty(eventId) == true) {
            sendEvent(context , eventId, event);
        }
    }

    public static void sendLoginEventIfNeeded(Context context, int loginType){
        // Handles step 5, where the login type picks the name; an unknown type sends nothing and
        // leaves step 5 open.
        if( checkRequiredEventIsCompleted(context, DATA_TRANSFER_EVENT_DO_LOGIN) == false) return;
        String eventId = "";

        if (loginType == LOGIN_TYPE_LINE){
            eventId = "data_transfer_login_line";
        } else if (loginType == LOGIN_TYPE_TWITTER){
            eventId = "data_transfer_login_twitter";
        } else if (loginType == LOGIN_TYPE_MAIL){
            eventId = "data_transfer_login_mail";
        } else if (loginType == LOGIN_TYPE_REGISTER){
            eventId = "data_transfer_login_register";
        }

        if( StringUtils.isNotEmpty(eventId) == true) {
            sendEvent(context , eventId, DATA_TRANSFER_EVENT_DO_LOGIN);
        }
    }

}
