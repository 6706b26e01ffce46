/*
 * Stores the app's persistent user state in one SharedPreferences file, which is opened lazily and
 * cached in a static field. The state covers account credentials and API keys, tutorial flags,
 * counters, timestamps and JSON-encoded collections, each behind typed static getters and setters.
 * Every write goes through addString, addBool, addInt or addLong, and each of these opens its own
 * editor and commits synchronously. Reads fall back to a default when the key is absent or the
 * read throws. Collections are serialized with Gson into one string entry and rebuilt on every
 * read, so each collection setter is a full read-modify-write, and the counter increments work the
 * same way.
 */
package jp.lanmezo.android.prcm.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParseException;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForViewUser;
import jp.lanmezo.android.prcm.api.data.PictureMultiPostParams;
import jp.lanmezo.android.prcm.api.data.list.ImageUploadActivityData;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the shared
 * preferences file plus the cached instance field.
 */
public final class Preferences {

    /**
     * Rebuilds a Uri from its JSON form; getImageUploadActivityData registers it so Uri fields of
     * ImageUploadActivityData can be read back from the stored string.
     */
    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects the element to be a JSON string primitive, the form UriSerializer writes;
            // Uri.parse does not validate, so any string yields a Uri.
            return Uri.parse(json.getAsString());
        }

    }

    /**
     * Counterpart of UriDeserializer, registered only in setImageUploadActivityData, so Uri fields
     * are written as plain strings.
     */
    public static class UriSerializer implements JsonSerializer<Uri> {

        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            // Uri.toString gives the full encoded form, which Uri.parse reads back to an equal
            // Uri, so the round trip keeps scheme, path and query.
            return new JsonPrimitive(src.toString());
        }

    }


    /**
     * Filled on the first _getPreferences call and reused afterwards; once it is set, the context
     * passed to later calls is not used to look up the file.
     */
    private static SharedPreferences instance;

    private Preferences() {
    }

    /**
     * Returns "" both when the key is missing and when the read throws, for example when the key
     * holds a non-string value. Callers throughout this class treat "" as "nothing stored".
     */
    private static String _getString(Context context, String key) {
        try {
            return _getPreferences(context).getString(key, "");
        } catch (Exception e) {
            Log.printStackTrace(e);
            return "";
        }
    }

    /**
     * Reads the stored JSON array of post ids; an empty string means nothing has been saved yet.
     * The anonymous TypeToken subclass keeps the generic type ArrayList<Long> at runtime, which
     * plain ArrayList.class would lose. A parse failure here is not caught and reaches the caller.
     */
    private static ArrayList<Long> _getShowTalkDetailModalArrayList(Context context) {
        String array = _getString(context, Const.PREF_SHOW_TALK_DETAIL_MODAL_LIST);
        if ("".equals(array)) {
            return new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Long>>() {
            }.getType();
            return gson.fromJson(array, type);
        }
    }

    /**
     * Reads the map of failed image uploads keyed by a unique id. A parse failure wipes the stored
     * entry, logs the error and reports it to Crashlytics, then returns an empty map, so one
     * corrupt value doesn't make every later read fail.
     */
    private static HashMap<Long, PictureMultiPostParams> _getImageUploadErrorList(Context context) {
        String listString = _getString(context, Const.PREF_IMAGE_UPLOAD_ERROR_LIST);
        if ("".equals(listString)) {
            return new HashMap<>();
        } else {
            Gson gson = new Gson();
            // Gson writes map keys as JSON strings, so {"12":{...}} on disk comes back as key 12L
            // through this type token.
            Type type = new TypeToken<HashMap<Long, PictureMultiPostParams>>() {
            }.getType();
            try {
                return gson.fromJson(listString, type);
            } catch (Exception e) {
                // Clearing comes before returning the empty map, so the next
                // setImageUploadErrorList(context, id, params) starts from an empty map instead of
                // failing on the same bad string again.
                _clearImageUploadErrorList(context);
                Log.printStackTrace(e);
                CrashlyticsUtils.recordException(e);
                return new HashMap<>();
            }
        }
    }

    /**
     * Same storage format as the error map, but with no catch, so a malformed string throws to the
     * caller instead of being reset.
     */
    private static HashMap<Long, Integer> _getImageUploadErrorCountList(Context context) {
        String countListString = _getString(context, Const.PREF_IMAGE_UPLOAD_ERROR_COUNT_LIST);
        if ("".equals(countListString)) {
            return new HashMap<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<Long, Integer>>() {
            }.getType();
            return gson.fromJson(countListString, type);
        }
    }

    /**
     * Writes "" rather than removing the key; the readers map "" to an empty map, so the result is
     * the same.
     */
    private static void _clearImageUploadErrorList(Context context) {
        addString(context, Const.PREF_IMAGE_UPLOAD_ERROR_LIST, "");
    }

    /**
     * The file name comes from Const.PREF_KEY_USER_INFO and is opened in MODE_PRIVATE. Because the
     * result is cached, all accessors in this class share one SharedPreferences object.
     */
    private static SharedPreferences _getPreferences(Context context) {
        if (null == instance) {
            instance = context.getSharedPreferences(Const.PREF_KEY_USER_INFO, Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is discarded here and
     * in all add* methods.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = _getPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * False covers both a missing key and a read that throws, such as a key that was stored as an
     * int.
     */
    public static Boolean getBool(Context context, String key) {
        try {
            return _getPreferences(context).getBoolean(key, false);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * defVal applies only when the key is absent; the exception path returns 0 regardless of
     * defVal.
     */
    public static Integer getInt(Context context, String key, int defVal) {
        try {
            return _getPreferences(context).getInt(key, defVal);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return 0;
        }
    }

    /**
     * A missing key reads as 0, so callers cannot tell "never set" from "set to 0" with this
     * overload.
     */
    public static Integer getInt(Context context, String key) {
        try {
            return _getPreferences(context).getInt(key, 0);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return 0;
        }
    }

    /**
     * A missing key or a failed read both yield 0; timestamp getters below rely on 0 meaning
     * "never recorded".
     */
    public static long getLong(Context context, String key) {
        try {
            return _getPreferences(context).getLong(key, 0);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return 0;
        }
    }

    public static String getString(Context context, String key) {
        return _getString(context, key);
    }

    /**
     * Each add* call opens its own editor and commits it, so two setters called in a row cause two
     * separate disk writes.
     */
    public static void addString(Context context, String key, String value) {
        SharedPreferences.Editor editor = _getPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void addBool(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = _getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void addInt(Context context, String key, Integer value) {
        SharedPreferences.Editor editor = _getPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void addLong(Context context, String key, Long value) {
        SharedPreferences.Editor editor = _getPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setViewUserId(Context context, int id) {
        addInt(context, Const.PREF_VIEW_USER_ID, id);
    }

    public static int getViewUserId(Context context) {
        return getInt(context, Const.PREF_VIEW_USER_ID);
    }

    public static void setApiKeyForViewUser(Context context, String key) {
        Preferences.addString(context, Const.PREF_API_KEY_VIEW_USER, key);
    }

    public static String getApiKeyForViewUser(Context context) {
        return Preferences.getString(context, Const.PREF_API_KEY_VIEW_USER);
    }

    public static String getAccountEmail(Context context) {
        return _getString(context, Const.PREF_ACCOUNT_EMAIL);
    }

    public static void setAccountEmail(Context context, String email) {
        addString(context, Const.PREF_ACCOUNT_EMAIL, email);
    }

    public static String getAccountPassword(Context context) {
        return _getString(context, Const.PREF_ACCOUNT_PASSWORD);
    }

    public static void setAccountPassword(Context context, String password) {
        addString(context, Const.PREF_ACCOUNT_PASSWORD, password);
    }

    public static int getAccountId(Context context) {
        return getInt(context, Const.PREF_ACCOUNT_ID);
    }

    public static void setAccountId(Context context, int id) {
        addInt(context, Const.PREF_ACCOUNT_ID, id);
    }

    /**
     * Whether the splash screen is still to be shown; SplashActivity clears it on its first run.
     */
    public static void setShowSplash(Context context, boolean show) {
        addBool(context, "pref_show_splash", show);
    }

    public static void setGcmDeviceIdRegistInDb(Context context, boolean isRegisted) {
        addBool(context, Const.PREF_GCM_DEVICE_ID_REGIST_IN_DB, isRegisted);
    }

    public static boolean getGcmDeviceIdRegistInDb(Context context) {
        return getBool(context, Const.PREF_GCM_DEVICE_ID_REGIST_IN_DB);
    }

    public static void setApiKeyForAccount(Context context, String key) {
        Preferences.addString(context, Const.PREF_API_KEY_ACCOUNT, key);
    }

    public static String getApiKeyForAccount(Context context) {
        return Preferences.getString(context, Const.PREF_API_KEY_ACCOUNT);
    }

    public static boolean getTwitterLinkForAccount(Context context) {
        return Preferences.getBool(context, Const.PREF_TWITTER_LINK);
    }

    public static void setTwitterLinkForAccount(Context context, boolean isTwitterLink) {
        Preferences.addBool(context, Const.PREF_TWITTER_LINK, isTwitterLink);
    }

    public static void setAccountAlbumId(Context context, String albumId) {
        addString(context, Const.PREF_ACCOUNT_ALBUM, albumId);
    }

    public static String getAccountAlbumId(Context context) {
        return _getString(context, Const.PREF_ACCOUNT_ALBUM);
    }

    /**
     * Default -1 lets callers tell "never stored" apart from a stored member value of 0.
     */
    public static int getAccountMember(Context context) {
        return getInt(context, Const.PREF_ACCOUNT_MEMBER, -1);
    }

    public static void setAccountMember(Context context, int member) {
        addInt(context, Const.PREF_ACCOUNT_MEMBER, member);
    }

    public static void setPostingOnTwitterFlag(Context context, boolean isPosted) {
        addBool(context, Const.PREF_POSTING_ON_TWITTER_FLAG, false);
    }

    public static boolean getPostingOnTwitterFlag(Context context) {
        return false;
    }

    /**
     * Returns null unless hasAuthApiKey holds, so callers must null-check before using the key.
     */
    public static ApiAccessKeyForAccount getApiAccessKeyForAccount(Context context) {
        if (hasAuthApiKey(context)) {
            return new ApiAccessKeyForAccount(getAccountId(context), getApiKeyForAccount(context));
        } else {
            return null;
        }
    }

    /**
     * Always builds an object, even with nothing stored: view user id 0 and key "". getUuid may
     * also create and persist a UUID as a side effect of this call.
     */
    public static ApiAccessKeyForViewUser getApiAccessKeyForViewUser(Context context) {
        return new ApiAccessKeyForViewUser(getViewUserId(context), getApiKeyForViewUser(context), getUuid(context));
    }

    // UUID(ユニークID)を返す
    public static String getUuid(Context context) {
        // The first call generates a random UUID and persists it, and later calls return that same
        // value. If the entry is removed or set to "", a new UUID is created on the next call.
        String uuid = getString(context, Const.PREF_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            addString(context, Const.PREF_UUID, uuid);
        }
        return uuid;
    }

    /**
     * アカウントを持っているかどうか (ユーザー情報登録済かどうか)
     *
     * @return アカウントを持っている: true
     */
    public static boolean hasAccount(Context context) {
        // Both email and password must be non-empty; one of them alone does not count as having an
        // account.
        return (StringUtils.isNotEmpty(getAccountEmail(context)) && StringUtils.isNotEmpty(getAccountPassword(context)));
    }

    /**
     * APIの認証キーを保持しているかどうか
     *
     * @return APIの認証キーを保持している: true
     */
    public static boolean hasAuthApiKey(Context context) {
        // Account id 0 is the default from getInt, so an id that was never stored fails this check
        // even when a key is present.
        return (getAccountId(context) != 0 && StringUtils.isNotEmpty(getApiKeyForAccount(context)));
    }

    public static String getSearchWords(Context context) {
        return Preferences.getString(context, Preferences.Const.PREF_SEARCH_WORD_HISTORY);
    }

    public static void saveSearchWords(Context context, String value) {
        Preferences.addString(context, Preferences.Const.PREF_SEARCH_WORD_HISTORY, value);
    }

    public static boolean getAlreadySaveSearchWord(Context context) {
        // This flag is stored as an int 1/0, not a boolean, so it must always be read with getInt.
        // getBool on this key would throw inside SharedPreferences, get caught, and return false.
        return getInt(context, Const.PREF_ALREADY_SAVE_SEARCH_WORD) != 0;
    }

    public static void setAlreadySaveSearchWord(Context context, boolean isExecuted) {
        addInt(context, Preferences.Const.PREF_ALREADY_SAVE_SEARCH_WORD, isExecuted ? 1 : 0);
    }

    public static boolean isTutorialFlickShown(Context context) {
        return getBool(context, Preferences.Const.PREF_SHOWN_TUTORIAL_FLICK);
    }

    public static void setTutorialFlickShown(Context context, boolean isRead) {
        addBool(context, Const.PREF_SHOWN_TUTORIAL_FLICK, isRead);
    }

    public static boolean getShownTutorialSearch(Context context) {
        return getInt(context, Const.PREF_SHOWN_TUTORIAL_SEARCH) != 0;
    }

    public static void setShownTutorialSearch(Context context, boolean isRead) {
        addInt(context, Preferences.Const.PREF_SHOWN_TUTORIAL_SEARCH, (isRead) ? 1 : 0);
    }

    public static boolean isTutorialGridTooltipShown(Context context) {
        return getBool(context, Preferences.Const.PREF_SHOWN_TUTORIAL_GRID_TOOLTIP);
    }

    public static void setTutorialGridTooltipShown(Context context, boolean isRead) {
        addBool(context, Const.PREF_SHOWN_TUTORIAL_GRID_TOOLTIP, isRead);
    }

    public static boolean isShownTutorialProfileTooltip(Context context) {
        return getBool(context, Preferences.Const.PREF_SHOWN_TUTORIAL_PROFILE_TOOLTIP);
    }

    public static void setShownTutorialProfilefTooltip(Context context, boolean isRead) {
        addBool(context, Const.PREF_SHOWN_TUTORIAL_PROFILE_TOOLTIP, isRead);
    }

    public static boolean isTutorialProfileModalShown(Context context) {
        return getBool(context, Const.PREF_SHOWN_TUTORIAL_PROFILE_MODAL);
    }

    public static void setTutorialProfileModalShown(Context context, boolean isShown) {
        addBool(context, Const.PREF_SHOWN_TUTORIAL_PROFILE_MODAL, isShown);
    }

    public static boolean isTutorialAlbumFollowModalShown(Context context) {
        return getBool(context, Const.PREF_SHOWN_TUTORIAL_ALBUM_FOLLOW_MODAL);
    }

    public static void setTutorialAlbumFollowModalShown(Context context, boolean isShown) {
        addBool(context, Const.PREF_SHOWN_TUTORIAL_ALBUM_FOLLOW_MODAL, isShown);
    }

    public static boolean isTutorialSearchLaunchModalShown(Context context) {
        return getBool(context, Const.PREF_SHOWN_TUTORIAL_SEARCH_LAUNCH_MODAL);
    }

    public static void setTutorialSearchLaunchModalShown(Context context, boolean isShown) {
        addBool(context, Const.PREF_SHOWN_TUTORIAL_SEARCH_LAUNCH_MODAL, isShown);
    }

    /**
     * Counter read as an int defaulting to 0; the matching setter stores whatever count the caller
     * computed.
     */
    public static int getSearchCountForSearchLaunchModal(Context context) {
        return getInt(context, Const.PREF_SEARCH_COUNT_FOR_SEARCH_LAUNCH_MODAL);
    }

    public static void setSearchCountForSearchLaunchModal(Context context, int count) {
        addInt(context, Const.PREF_SEARCH_COUNT_FOR_SEARCH_LAUNCH_MODAL, count);
    }

    public static boolean shouldSkipConfirmationToReadAllNotifications(Context context) {
        return getBool(context, Const.PREF_SKIP_CONFIRMATION_TO_READ_ALL_NOTIFICATIONS);
    }

    /**
     * One-way switch: only ever sets true, and no method here resets it to false.
     */
    public static void skipConfirmationToReadAllNotifications(Context context) {
        Preferences.addBool(context, Const.PREF_SKIP_CONFIRMATION_TO_READ_ALL_NOTIFICATIONS, true);
    }

    public static long getFirstAppStartedTimestamp(Context context) {
        return getLong(context, Const.PREF_FIRST_APP_STARTED_TIMESTAMP);
    }

    /**
     * Truncates the current time to local midnight by formatting it as yyyy/MM/dd and parsing it
     * back. For example, 14:30 local time on some day becomes that day's 00:00 in epoch
     * milliseconds. If the parse fails, dateLong stays 0, which readers see the same as "never
     * stored".
     */
    public static void setFirstAppStartedTimestamp(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String date = sdf.format(System.currentTimeMillis());
        Date parsedDate;
        long dateLong = 0;
        try {
            parsedDate = sdf.parse(date);
            dateLong = parsedDate.getTime();
        } catch (ParseException e) {
            Log.printStackTrace(e);
        }
        setFirstAppStartedTimestamp(context, dateLong);
    }

    public static void setFirstAppStartedTimestamp(Context context, long timestamp) {
        addLong(context, Const.PREF_FIRST_APP_STARTED_TIMESTAMP, timestamp);
    }

    public static boolean getFirstAppStarted(Context context) {
        // Stored as an int 1/0 like the other int-backed flags; a missing key reads as false.
        return getInt(context, Const.PREF_FIRST_APP_STARTED) != 0;
    }

    public static void setFirstAppStarted(Context context, boolean isFirst) {
        addInt(context, Const.PREF_FIRST_APP_STARTED, isFirst ? 1 : 0);
    }

    public static boolean getUseNotificationSound(Context context) {
        // Default 1 means notification sound is on until the user turns it off; vibrate below uses
        // the same default.
        return getInt(context, Const.PREF_USE_NOTIFICATION_SOUND, 1) != 0;
    }

    public static void setUseNotificationSound(Context context, boolean isUse) {
        addInt(context, Const.PREF_USE_NOTIFICATION_SOUND, isUse ? 1 : 0);
    }

    public static boolean getUseNotificationVibrate(Context context) {
        return getInt(context, Const.PREF_USE_NOTIFICATION_VIBRATE, 1) != 0;
    }

    public static void setUseNotificationVibrate(Context context, boolean isUse) {
        addInt(context, Const.PREF_USE_NOTIFICATION_VIBRATE, isUse ? 1 : 0);
    }

    public static long getLastShowTimelineTimestamp(Context context) {
        return getLong(context, Const.PREF_LAST_SHOW_TIMELINE_TIMESTAMP);
    }

    public static void setLastShowTimelineTimestamp(Context context) {
        // Stored in epoch milliseconds, unlike the push-registration time, which is stored in
        // seconds.
        addLong(context, Const.PREF_LAST_SHOW_TIMELINE_TIMESTAMP, System.currentTimeMillis());
    }

    // 各データの転送方法を識別するフラグ
    public static int getDataTransferType(Context context) {
        // Opaque int code stored as given; no values are interpreted here, and a missing key reads
        // as 0.
        return getInt(context, Const.PREF_DATA_TRANSFER_TYPE);
    }

    // 各データの転送方法を識別するフラグ
    public static void setDataTransferType(Context context, int type) {
        addInt(context, Const.PREF_DATA_TRANSFER_TYPE, type);
    }

    // 各データの転送完了判断
    public static int getDataTransferCompletedEvent(Context context) {
        // Same storage as the transfer type: a raw int with default 0.
        return getInt(context, Const.PREF_DATA_TRANSFER_COMPLETED_EVENT);
    }

    // 各データの転送完了判断
    public static void setDataTransferCompletedEvent(Context context, int type) {
        addInt(context, Const.PREF_DATA_TRANSFER_COMPLETED_EVENT, type);
    }

    /**
     * Returns null when nothing has been saved or after clearImageUploadActivityData. Otherwise it
     * rebuilds the object with a Gson instance that carries the Uri deserializer, and parse errors
     * are not caught.
     */
    public static ImageUploadActivityData getImageUploadActivityData(Context context) {
        String listString = _getString(context, Const.PREF_IMAGE_GALLERY_SELECTED_IMAGE_LIST);
        if ("".equals(listString)) {
            return null;
        } else {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
            Gson gson = gsonBuilder.create();
            return gson.fromJson(listString, ImageUploadActivityData.class);
        }
    }

    /**
     * The Uri serializer must be registered here for the matching deserializer to find plain
     * strings when the data is read back.
     */
    public static void setImageUploadActivityData(Context context, ImageUploadActivityData data) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriSerializer());
        Gson gson = gsonBuilder.create();
        String list = gson.toJson(data);
        addString(context, Const.PREF_IMAGE_GALLERY_SELECTED_IMAGE_LIST, list);
    }

    public static void clearImageUploadActivityData(Context context) {
        // The empty string is the "absent" marker, which getImageUploadActivityData turns into
        // null.
        addString(context, Const.PREF_IMAGE_GALLERY_SELECTED_IMAGE_LIST, "");
    }

    /**
     * Linear search over up to 1000 ids; the whole list is parsed from JSON on every call.
     */
    public static boolean getShowTalkDetailModalList(Context context, long postId) {
        ArrayList<Long> list = _getShowTalkDetailModalArrayList(context);
        return list.contains(postId);
    }

    /**
     * Keeps at most 1000 ids: at 1000 entries the oldest one (index 0) is dropped before the new
     * id is appended, so the size stays at 1000. Ids are not checked for duplicates, so the same
     * post can be recorded more than once.
     */
    public static void setShowTalkDetailModalList(Context context, long postId) {
        ArrayList<Long> list = _getShowTalkDetailModalArrayList(context);
        if (list.size() >= 1000) {
            list.remove(0);
        }
        list.add(postId);
        Gson gson = new Gson();
        String string = gson.toJson(list);
        addString(context, Const.PREF_SHOW_TALK_DETAIL_MODAL_LIST, string);
    }

    /**
     * Read-modify-write of the whole map; an existing entry with the same uniqueId is replaced. If
     * the stored string was corrupt, the read resets it and this call stores a one-entry map.
     */
    public static void setImageUploadErrorList(Context context, long uniqueId, PictureMultiPostParams params) {
        HashMap<Long, PictureMultiPostParams> list = _getImageUploadErrorList(context);
        list.put(uniqueId, params);
        Gson gson = new Gson();
        String string = gson.toJson(list);
        addString(context, Const.PREF_IMAGE_UPLOAD_ERROR_LIST, string);
    }

    /**
     * Overwrites the whole stored map with the given one; entries not in the argument are lost.
     */
    public static void setImageUploadErrorList(Context context, HashMap<Long, PictureMultiPostParams> list) {
        Gson gson = new Gson();
        String string = gson.toJson(list);
        addString(context, Const.PREF_IMAGE_UPLOAD_ERROR_LIST, string);
    }

    /**
     * Same read-modify-write as the error map, but a corrupt stored string throws here instead of
     * being reset.
     */
    public static void setImageUploadErrorCountList(Context context, long uniqueId, Integer count) {
        HashMap<Long, Integer> list = _getImageUploadErrorCountList(context);
        list.put(uniqueId, count);
        Gson gson = new Gson();
        String string = gson.toJson(list);
        addString(context, Const.PREF_IMAGE_UPLOAD_ERROR_COUNT_LIST, string);
    }

    /**
     * Replaces the entire count map, for example after the caller removes entries.
     */
    public static void setImageUploadErrorCountList(Context context, HashMap<Long, Integer> list) {
        Gson gson = new Gson();
        String string = gson.toJson(list);
        addString(context, Const.PREF_IMAGE_UPLOAD_ERROR_COUNT_LIST, string);
    }

    public static HashMap<Long, PictureMultiPostParams> getImageUploadErrorList(Context context) {
        return _getImageUploadErrorList(context);
    }

    public static HashMap<Long, Integer> getImageUploadErrorCountList(Context context) {
        return _getImageUploadErrorCountList(context);
    }

    public static void setPushNotificationRegistered(Context context) {
        // Converts to whole seconds, so a call at 1,700,000,000,123 ms stores 1,700,000,000.
        long sentTime = System.currentTimeMillis() / 1000;
        setPushNotificationRegistered(context, sentTime);
    }

    public static void setPushNotificationRegistered(Context context, long timestamp) {
        addLong(context, Const.PREF_PUSH_NOTIFICATION_REGISTERED, timestamp);
    }

    public static long getPushNotificationRegistered(Context context) {
        return getLong(context, Const.PREF_PUSH_NOTIFICATION_REGISTERED);
    }

    public static String getPushedNewsTitle(Context context) {
        return getString(context, Const.PREF_PUSHED_NEWS_TITLE_KEY);
    }

    public static String getPushedNewsUrl(Context context) {
        return getString(context, Const.PREF_PUSHED_NEWS_URL_KEY);
    }

    public static void setPushedNewsTitle(Context context, String title) {
        Preferences.addString(context, Const.PREF_PUSHED_NEWS_TITLE_KEY, title);
    }

    public static void setPushedNewsUrl(Context context, String url) {
        Preferences.addString(context, Const.PREF_PUSHED_NEWS_URL_KEY, url);
    }

    public static void setSearchCount(Context context, int count) {
        addInt(context, Preferences.Const.PREF_SEARCH_COUNT, count);
    }

    /**
     * 検索回数取得
     *
     * @return 検索回数
     */
    public static int getSearchCount(Context context) {
        return getInt(context, Const.PREF_SEARCH_COUNT);
    }

    public static int getFollowCount(Context context) {
        return getInt(context, Preferences.Const.PREF_FOLLOW_COUNT_IN_PROFILE);
    }

    public static void incrementFollowCount(Context context) {
        // Reads then writes the incremented value as two separate steps, so two overlapping calls
        // can both read the same count and store the same result.
        addInt(context, Preferences.Const.PREF_FOLLOW_COUNT_IN_PROFILE, getFollowCount(context) + 1);
    }

    public static void incrementLikeCount(Context context) {
        addInt(context, Preferences.Const.PREF_LIKE_COUNT, getLikeCount(context) + 1);
    }

    public static int getLikeCount(Context context) {
        return getInt(context, Const.PREF_LIKE_COUNT);
    }

    // --- Firebase User List ---

    // アップロード数をカウントアップ(firebase user list用)
    public static void incrementUploadCountForFirebaseUserList(Context context) {
        // The counter is committed before FirebaseUtils is called, so the stored count is already
        // updated when that call runs.
        addInt(context, Preferences.Const.PREF_UPLOAD_COUNT_FOR_FIREBASE_USER_LIST, getUploadCountForFirebaseUserList(context) + 1);
        // firebase user listに追加
        FirebaseUtils.addToUploadActiveUserList(context);
    }

    // アップロードした数を取得(firebase user list用)
    public static int getUploadCountForFirebaseUserList(Context context) {
        return getInt(context, Const.PREF_UPLOAD_COUNT_FOR_FIREBASE_USER_LIST);
    }

    // 検索回数をカウントアップ(firebase user list用)
    public static void incrementSearchCountForFirebaseUserList(Context context) {
        // Same increment-then-report order as the upload counter, using the search counter key.
        addInt(context, Preferences.Const.PREF_SEARCH_COUNT_FOR_FIREBASE_USER_LIST, getSearchCountForFirebaseUserList(context) + 1);
        // firebase user listに追加
        FirebaseUtils.addToSearchActiveUserList(context);
    }

    // 検索回数を取得(firebase user list用)
    public static int getSearchCountForFirebaseUserList(Context context) {
        return getInt(context, Const.PREF_SEARCH_COUNT_FOR_FIREBASE_USER_LIST);
    }

    // コメント数をカウントアップ(firebase user list用)
    public static void incrementCommentCountForFirebaseUserList(Context context) {
        // Same order for comments: commit the new count, then call FirebaseUtils.
        addInt(context, Preferences.Const.PREF_COMMENT_COUNT_FOR_FIREBASE_USER_LIST, getCommentCountForFirebaseUserList(context) + 1);
        // firebase user listに追加
        FirebaseUtils.addToCommentActiveUserList(context);
    }

    // コメント数を取得(firebase user list用)
    public static int getCommentCountForFirebaseUserList(Context context) {
        return getInt(context, Const.PREF_COMMENT_COUNT_FOR_FIREBASE_USER_LIST);
    }

    // いいね数をカウントアップ(firebase user list用)
    public static void incrementLikeCountForFirebaseUserList(Context context) {
        // Same order for likes; this counter is separate from PREF_LIKE_COUNT, and
        // incrementLikeCount does not touch it.
        addInt(context, Preferences.Const.PREF_LIKE_COUNT_FOR_FIREBASE_USER_LIST, getLikeCountForFirebaseUserList(context) + 1);
        // firebase user listに追加
        FirebaseUtils.addToLikeActiveUserList(context);
    }

    // Likeを取得(firebase user list用)
    public static int getLikeCountForFirebaseUserList(Context context) {
        return getInt(context, Const.PREF_LIKE_COUNT_FOR_FIREBASE_USER_LIST);
    }

    /**
     * Key names for the preference file. Only PREF_KEY_USER_INFO is public, because it names the
     * file itself; the outer class can still read the private keys. Changing any value orphans
     * data already saved under the old name.
     */
    public static final class Const {
        // ユーザーアカウント情報
        public static final String PREF_KEY_USER_INFO = "pref_key_user_info";
        // 閲覧ユーザーのID
        private static final String PREF_VIEW_USER_ID = "pref_view_user_id";
        // 閲覧ユーザーのアクセスキー
        private static final String PREF_API_KEY_VIEW_USER = "pref_api_key_view_user";
        // アカウント情報のメールアドレス
        private static final String PREF_ACCOUNT_EMAIL = "pref_account_email";
        // アカウント情報のパスワード
        private static final String PREF_ACCOUNT_PASSWORD = "pref_account_password";
        // アカウント情報のID
        private static final String PREF_ACCOUNT_ID = "pref_account_id";
        // アカウント情報のALBUM ID
        private static final String PREF_ACCOUNT_ALBUM = "pref_account_album";
        // アカウント情報の会員ステータス
        private static final String PREF_ACCOUNT_MEMBER = "pref_account_member";
        // アカウント情報のアクセスキー
        private static final String PREF_API_KEY_ACCOUNT = "pref_api_key_account";
        // アカウント情報のtwitterリンクフラグ
        private static final String PREF_TWITTER_LINK = "pref_twitter_link";
        // twitter投稿中フラグ
        private static final String PREF_POSTING_ON_TWITTER_FLAG = "pref_posting_on_twitter_flag";
        // 一意ID
        private static final String PREF_UUID = "uuid";
        // push notification設定したかどうか
        private static final String PREF_GCM_DEVICE_ID_REGIST_IN_DB = "pref_gcm_device_id_regist_in_db";

        // TUTORIAL =================================================================
        private static final String PREF_SHOWN_TUTORIAL_FLICK = "pref_shown_tutorial_flick";
        /**
         * Written and read as an int 1/0, while the other tutorial keys in this block hold
         * booleans.
         */
        private static final String PREF_SHOWN_TUTORIAL_SEARCH = "pref_shown_tutorial_search";
        private static final String PREF_SHOWN_TUTORIAL_GRID_TOOLTIP = "pref_shown_tutorial_grid_tooltip";
        private static final String PREF_SHOWN_TUTORIAL_PROFILE_TOOLTIP = "pref_shown_tutorial_profile_tooltip";
        private static final String PREF_SHOWN_TUTORIAL_PROFILE_MODAL = "pref_shown_tutorial_profile_modal";
        private static final String PREF_SHOWN_TUTORIAL_ALBUM_FOLLOW_MODAL = "pref_shown_tutorial_album_follow_modal";
        private static final String PREF_SHOWN_TUTORIAL_SEARCH_LAUNCH_MODAL = "pref_shown_tutorial_search_launch_modal";

        /**
         * Holds one string given by the caller; this class does not parse or split the history.
         */
        private static final String PREF_SEARCH_WORD_HISTORY = "pref_search_word_history";
        /**
         * Int-backed flag, 1 or 0.
         */
        private static final String PREF_ALREADY_SAVE_SEARCH_WORD = "pref_already_save_search_word";
        private static final String PREF_FIRST_APP_STARTED = "pref_first_app_started";
        private static final String PREF_LAST_SHOW_TIMELINE_TIMESTAMP = "pref_last_show_timeline_timestamp";
        /**
         * Holds the Gson JSON of one ImageUploadActivityData object, or "" when cleared.
         */
        private static final String PREF_IMAGE_GALLERY_SELECTED_IMAGE_LIST = "pref_image_gallery_selected_image_list";
        /**
         * JSON array of post ids, capped at 1000 by setShowTalkDetailModalList.
         */
        private static final String PREF_SHOW_TALK_DETAIL_MODAL_LIST = "pref_show_talk_detail_modal_list";
        /**
         * JSON object mapping a unique id to PictureMultiPostParams; reset to "" when it fails to
         * parse.
         */
        private static final String PREF_IMAGE_UPLOAD_ERROR_LIST = "pref_image_upload_error_list";
        /**
         * JSON object mapping the same unique ids to integer counts; it is kept separately from
         * the params map, so the two can hold different key sets.
         */
        private static final String PREF_IMAGE_UPLOAD_ERROR_COUNT_LIST = "pref_image_upload_error_count_list";

        // Push Notification登録 成功
        private static final String PREF_PUSH_NOTIFICATION_REGISTERED = "pref_push_notification_registered";
        // PUSH通知のタイトルを保持
        private static final String PREF_PUSHED_NEWS_TITLE_KEY = "pref_pushed_news_title_key";
        // PUSH通知のURLを保持
        private static final String PREF_PUSHED_NEWS_URL_KEY = "pref_pushed_news_url_key";
        // 検索回数カウント用Key
        private static final String PREF_SEARCH_COUNT = "pref_search_count";
        // フォロー数
        private static final String PREF_FOLLOW_COUNT_IN_PROFILE = "pref_follow_count_in_profile";
        // いいね！数
        private static final String PREF_LIKE_COUNT = "pref_like_count";
        // アップロード数(firebase user_list 送信用)
        private static final String PREF_UPLOAD_COUNT_FOR_FIREBASE_USER_LIST = "pref_upload_count_for_firebase_user_list";
        // 検索回数(firebase user_list 送信用)
        private static final String PREF_SEARCH_COUNT_FOR_FIREBASE_USER_LIST = "pref_search_count_for_firebase_user_list";
        // いいね数(firebase user_list 送信用)
        private static final String PREF_LIKE_COUNT_FOR_FIREBASE_USER_LIST = "pref_like_count_for_firebase_user_list";
        // コメント数(firebase user_list 送信用)
        private static final String PREF_COMMENT_COUNT_FOR_FIREBASE_USER_LIST = "pref_comment_count_for_firebase_user_list";
        // 検索回数(検索ランチャーのモーダル表示用)
        private static final String PREF_SEARCH_COUNT_FOR_SEARCH_LAUNCH_MODAL = "pref_search_count_for_search_launch_modal";
        // 新着通知を既読にした際に確認ダイアログを表示しない
        private static final String PREF_SKIP_CONFIRMATION_TO_READ_ALL_NOTIFICATIONS = "pref_skip_confirmation_to_read_all_notifications";
        // 初回アプリを起動させた時間
        private static final String PREF_FIRST_APP_STARTED_TIMESTAMP = "pref_first_app_started_timestamp";
        // 通知音の設定
        private static final String PREF_USE_NOTIFICATION_SOUND = "pref_use_notification_sound";
        // バイブレーションの設定
        private static final String PREF_USE_NOTIFICATION_VIBRATE = "pref_use_notification_vibrate";

        // 各データの転送方法を識別するフラグ
        private static final String PREF_DATA_TRANSFER_TYPE = "data_transfer_type";
        // 各データの転送完了判断
        private static final String PREF_DATA_TRANSFER_COMPLETED_EVENT = "data_transfer_completed_event";
    }

}
