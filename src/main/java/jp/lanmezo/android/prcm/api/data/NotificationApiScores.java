/*
 * Holds the notification counters, count and unread, parsed from the API, and keeps the latest one
 * in a static cache that uses only slot 0. Building an instance from JSON puts it into that cache
 * at once, and Cache.get reads slot 0 back. The Parcel constructor does not touch the cache.
 * addRequiredApiFieldParameters describes which response fields to request, and updateBackground
 * builds that field set and passes it to NotificationApi.updateScores. A Parcel carries the time,
 * count and unread in that fixed order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.NotificationApi;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.Log;

public class NotificationApiScores implements Parcelable, ApiResultCache.ApiResultCacheable {
	public final int count;
	public final int unread;

	/**
	 * Wall-clock time at which this object was built from JSON. It is carried through parcels
	 * unchanged, so a restored copy keeps its original fetch time.
	 */
	private final long apiResultTimeMillis;

	@SuppressWarnings({ "deprecation", "unchecked" })
	public static final Cache cache = new Cache();

	/**
	 * Adds the response fields that this result and its notification list need to the limiter.
	 * get(name) returns a nested limiter, so "notifications", then "*", then "options" build a
	 * path. The user, picture and album field sets come from their own result classes. The album
	 * set is added twice: once under options.album and once under options.picture.album.
	 */
	public static void addRequiredApiFieldParameters(final ApiFieldParameterLimiter fields) {
		fields.addAll("view_user_id");
		fields.addAll("scores");

		final ApiFieldParameterLimiter notifications = fields.get("notifications");

		final ApiFieldParameterLimiter notification = notifications.get("*");

		notification.addAll("id");
		notification.addAll("type");
		notification.addAll("message");
		notification.addAll("flags");
		notification.addAll("created_at");

		ProfileApiResult.addRequiredApiFieldParameters(notification.get("options").get("user"), true);

		PictureDetailResult.addRequiredApiFieldParameters(notification.get("options").get("picture"));

		AlbumDetailResult.addRequiredApiFieldParameters(notification.get("options").get("album"));
		AlbumDetailResult.addRequiredApiFieldParameters(notification.get("options").get("picture").get("album"));

		notification.get("options").get("picture").get("thumbnails").addAll("m");

		notification.get("options").addAll("url");
		notification.get("options").get("icon_url").addAll("xhdpi");
		notification.get("options").get("icon_url").addAll("xxhdpi");
		notification.get("options").addAll("talk");
		notification.get("options").addAll("news_image_url");
	}

	/**
	 * Cache whose listener registration and read both use slot 0, the same key that
	 * getApiResultCacheKey always returns.
	 */
	public static class Cache extends ApiResultCache<NotificationApiScores> {
		public Cache() {
			super(new PersistentCacheMap<NotificationApiScores>());
		}

		public void addListener(final ApiResultCacheListener<NotificationApiScores> listener) {
			super.addListener(0, listener);
		}

		public NotificationApiScores get() {
			return storage.get(0);
		}
	}


	/**
	 * Fetches the scores in the background. The parsed result replaces the cached entry, which
	 * tells the cache listeners (the notification badges). The request is signed with the stored
	 * access key, the one apiAccessKey comes from; failures are only logged.
	 */
	public static void updateBackground(final ApiAccessKey apiAccessKey) {
		final ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
		limiter.defaultEmpty();
		addRequiredApiFieldParameters(limiter);
		// The callback only logs exceptions and authorization failures. It leaves onQueued and
		// onFinish empty, so nothing here uses the finished data directly.
		NotificationApi.updateScores("NotificationApiScores.updateBackground", limiter,
				new ApiWorker.Callback<NotificationApiScores>() {
					@Override
					public void onQueued() {
					}

					@Override
					public void onException(Exception e) {
						Log.printStackTrace(e);
					}

					@Override
					public void onAuthorizationRequired(AuthorizationRequiredException e) {
						Log.printStackTrace(e);
					}

					@Override
					public void onFinish(NotificationApiScores data) {
					}
				});
	}

	public NotificationApiScores(final JsonNode result) {
		apiResultTimeMillis = System.currentTimeMillis();

		// JsonNode.get returns null for a missing key, so a response without count or unread
		// throws NullPointerException here. asInt turns values it cannot convert into 0.
		count = result.get("count").asInt();

		unread = result.get("unread").asInt();


		// Because this happens inside the constructor, every JSON parse stores the new object in
		// the shared cache, even when the caller discards it.
		cache.set(this);
	}

	@Override
	public boolean isApiResultCacheable() {
		return true;
	}

	@Override
	public int getApiResultCacheKey() {
		return 0;
	}

	@Override
	public long getApiResultTimeMillis() {
		return apiResultTimeMillis;
	}

	@Override
	public int getApiResultCacheKeyHashCode() {
		// The cast keeps only the low 32 bits of the millisecond timestamp, so the value differs
		// between fetch times and can be negative.
		return (int)apiResultTimeMillis;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// This order must match the Parcel constructor: the long time, then count, then unread.
		dest.writeLong(apiResultTimeMillis);
		dest.writeInt(count);
		dest.writeInt(unread);
	}

	public static final Parcelable.Creator<NotificationApiScores> CREATOR = new CreatorNotificationApiScores();

	public static class CreatorNotificationApiScores implements Parcelable.Creator<NotificationApiScores> {
		private CreatorNotificationApiScores() {
		}

		@Override
		public NotificationApiScores createFromParcel(final Parcel in) {
			return new NotificationApiScores(in);
		}

		@Override
		public NotificationApiScores[] newArray(final int size) {
			return new NotificationApiScores[size];
		}
	}

	public NotificationApiScores(final Parcel in) {
		apiResultTimeMillis = in.readLong();

		count = in.readInt();

		unread = in.readInt();
	}
}
