/*
 * Wraps the collection endpoints for listing a user's collections, creating, editing and deleting
 * them, and adding, copying, moving, deleting and listing their pictures, each as one ApiWorker
 * call with a parameter map. Calls that change data use a parser that ignores the body and returns
 * null; the two delete calls also clear the SearchPicsResultV2 cache while parsing. Copy, move and
 * delete of pictures send item ids as one comma-joined string built by getJoinedCollectionIdList.
 * getCollectionPictureCount and setMultipleCollectionPictures chain requests, the latter using
 * CollectionPicturesApiCounter to fire a single completion after all of them answer.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemsResult;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionListResult;
import jp.lanmezo.android.prcm.api.data.list.SearchPicsResultV2;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;

public class MyCollectionApi {

	/**
	 * Completion signal without data, used by setMultipleCollectionPictures.
	 */
	public interface Callback {
		void onCompletion();
	}
	
	/**
	 * The fields parameter is sent only when fieldLimiter is non-null; user_id is always sent.
	 */
	public static void getCollections(String auth, ApiFieldParameterLimiter fieldLimiter, int userId, @NonNull final ApiWorker.Callback<MyCollectionListResult> callback) {
		HashMap<String, String> params = new HashMap<>();
		if(fieldLimiter != null) {
			params.put("fields", fieldLimiter.toString());
		}
		params.put("user_id", String.valueOf(userId));
		
		String url = "apis-v2/user/collections";
		ApiWorker.instance().get(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<MyCollectionListResult>() {

			@Override
			public MyCollectionListResult parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return new MyCollectionListResult(node);
			}
		}));
	}
	
	/**
	 * POST to apis-v2/collection creates; the same path takes PUT in editCollection and DELETE in
	 * deleteCollection.
	 */
	public static void createCollection(String auth, String title, String caption, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("title", title);
		params.put("caption", caption);
		
		String url = "apis-v2/collection";
		ApiWorker.instance().post(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {

			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return null;
			}
		}));
	}
	
	public static void deleteCollection(String auth, int collectionId, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("collection_id", String.valueOf(collectionId));
		
		String url = "apis-v2/collection";
		ApiWorker.instance().delete(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {

			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
                // Clearing happens inside the parser, so it runs when the response is handled
                // rather than when the request is sent.
                SearchPicsResultV2.cacheClear();
				return null;
			}
		}));
	}
	
	public static void editCollection(String auth, String title, String caption, String collectionId, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		// collectionId is a String here, unlike the int taken by the other calls, and is sent as
		// given.
		params.put("collection_id", collectionId);
		params.put("title", title);
		params.put("caption", caption);
		
		String url = "apis-v2/collection";
		ApiWorker.instance().put(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {

			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return null;
			}
		}));
	}
	
	/**
	 * 自分のコレクションに追加
	 */
	public static void add(String auth, int collectionId, long picId, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("collection_id", String.valueOf(collectionId));
		// The picture id goes out under the key gazo_id.
		params.put("gazo_id", String.valueOf(picId));
		
		String url = "apis-v2/collection/picture";
		ApiWorker.instance().post(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {

			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return null;
			}
		}));
	}
	
	/**
	 * @param collectionId コピー先のコレクションID
	 * @param collectionItemIds コピーするコレクション味うテムのID
	 */
	public static void copyCollectionPictures(String auth, int collectionId, List<Integer> collectionItemIds, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		// mode is the only difference between copy and move; putCollectionImages adds the rest to
		// this same map.
		params.put("mode", "copy");
		putCollectionImages(auth, collectionId, collectionItemIds, params, callback);
	}

	/**
	 * @param collectionId 移動先のコレクションID
	 * @param collectionItemIds 移動するコレクション味うテムのID
	 */
	public static void moveCollectionPictures(String auth, int collectionId, List<Integer> collectionItemIds, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("mode", "move");
		putCollectionImages(auth, collectionId, collectionItemIds, params, callback);
	}
	
	private static void putCollectionImages(String auth, int collectionId, List<Integer> collectionItemIds, Map<String, String> actionMap, @NonNull final ApiWorker.Callback<Void> callback) {
		// Joining happens before any parameter is added, so an empty id list throws before a
		// request is made.
		String collectionItemIdList = getJoinedCollectionIdList(collectionItemIds);
		
		actionMap.put("collection_id", String.valueOf(collectionId));
		actionMap.put("collection_item_id", collectionItemIdList);

		String url = "apis-v2/collection/picture";
		// Uses PUT on the picture path; add uses POST and deleteCollectionPictures uses DELETE on
		// it.
		ApiWorker.instance().put(auth, url, actionMap, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {

			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return null;
			}
        }));
	}
	
	public static void deleteCollectionPictures(String auth, int collectionId, List<Integer> collectionItemIds, @NonNull final ApiWorker.Callback<Void> callback) {
		String collectionItemIdList = getJoinedCollectionIdList(collectionItemIds);
		HashMap<String, String> params = new HashMap<>();
		params.put("collection_id", String.valueOf(collectionId));
		params.put("collection_item_id", collectionItemIdList);

		String url = "apis-v2/collection/picture";
		ApiWorker.instance().delete(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {

			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
                // As in deleteCollection, the search cache is cleared inside the parser.
                SearchPicsResultV2.cacheClear();
				return null;
			}
        }));
	}
	
	/**
	 * Appends each id followed by a comma and cuts the last character: [3, 7] gives 3,7, and then
	 * 3,7. An empty list leaves length 0, so substring(0, -1) throws
	 * StringIndexOutOfBoundsException; a null element fails when unboxed to int.
	 */
	private static String getJoinedCollectionIdList(List<Integer> collectionItemIds) {
		StringBuilder builder = new StringBuilder();
		for(int item : collectionItemIds) {
			builder.append(item).append(",");
		}
		return builder.substring(0, builder.length() - 1);
	}
	
	public static void getCollectionPictures(String auth, ApiFieldParameterLimiter fieldLimiter, int collectionId, int page, @NonNull final ApiWorker.Callback<MyCollectionItemsResult> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("collection_id", String.valueOf(collectionId));
		if(fieldLimiter != null) {
			params.put("fields", fieldLimiter.toString());
		}
		if(page > 0) {
			params.put("page", String.valueOf(page));
		}
		
		// page is sent only when positive; setMultipleCollectionPictures passes -1 so none is
		// sent.
		String url = "apis-v2/collection/pictures/";
		ApiWorker.instance().get(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<MyCollectionItemsResult>() {

			@Override
			public MyCollectionItemsResult parse(JsonNode node) throws ApiIllegalMessageFormatException {
				// collectionId is captured from the enclosing call and passed with the node to the
				// result.
				return new MyCollectionItemsResult(collectionId, node);
			}
		}));
	}
	
	/**
	 * Starts from defaultEmpty and adds the fields MyCollectionListResult requires;
	 * getCollectionPictureCount uses it.
	 */
	public static ApiFieldParameterLimiter getLimiter() {
		ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
		limiter.defaultEmpty();
		MyCollectionListResult.addRequiredApiFieldParameters(limiter);
		return limiter;
	}
	
	public static ApiFieldParameterLimiter getPictureLimiter() {
		ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
		limiter.defaultEmpty();
		MyCollectionItemsResult.addRequiredApiFieldParameters(limiter);
		// Extra picture fields go under items.picture, and profile fields under
		// items.picture.profile.
		ApiFieldParameterLimiter picture = limiter.get("items").get("picture");
		picture.addAll("flags");
		picture.addAll("scores");
		picture.addAll("thumbnails");
		ProfileApiResult.addRequiredApiFieldParameters(picture.get("profile"), false);
		return limiter;
	}
	
	/**
	 * Receives the summed picture count from getCollectionPictureCount.
	 */
	public interface CallbackWithPictureCount {
		void onCompletion(int totalPicutureCount);
	}
	
	/**
	 * 全コレクションの画像数の合計を返す
	 */
	public static void getCollectionPictureCount(String auth, int userId, final CallbackWithPictureCount callback) {
		ApiFieldParameterLimiter limiter = MyCollectionApi.getLimiter();
		MyCollectionApi.getCollections(auth, limiter, userId, new ApiWorker.Callback<MyCollectionListResult>() {

			@Override
			public void onFinish(MyCollectionListResult result) {
				// Sums getCount over every collection, so counts 3 and 5 give 8.
				int totalPicturesCount = 0;
		        for(MyCollectionResult collection : result.getObjects()) {
		        	totalPicturesCount += collection.getCount();
		        }
		        callback.onCompletion(totalPicturesCount);
			}

			// onCompletion is called only from onFinish; authorization failures, exceptions and
			// queueing leave callback uncalled.
			@Override
			public void onAuthorizationRequired(AuthorizationRequiredException e) {
				
			}

			@Override
			public void onException(Exception e) {
				
			}

			@Override
			public void onQueued() {
				
			}
		});
	}
	
	/**
	 * callback.onCompletion fires once, after every request has finished, failed or needed
	 * authorization. An empty collectionResults list triggers it at once.
	 */
	public static void setMultipleCollectionPictures(String auth, ApiFieldParameterLimiter fieldLimiter, final ArrayList<MyCollectionResult> collectionResults, final Callback callback) {
		// The counter starts at the number of requests that will be made, one per collection.
		final CollectionPicturesApiCounter counter = new CollectionPicturesApiCounter(collectionResults.size());
		if(collectionResults.isEmpty()) {
			callback.onCompletion();
			return;
		}
		for(final MyCollectionResult collectionResult : collectionResults) {
			// Each request gets its own callback object, but all of them share counter and
			// callback.
			getCollectionPictures(auth, fieldLimiter, collectionResult.getId(), -1, new ApiWorker.Callback<MyCollectionItemsResult>() {

				@Override
				public void onFinish(MyCollectionItemsResult result) {
					// Stores the items on the caller's MyCollectionResult, so the list passed in
					// holds the items of each collection whose request succeeded.
					collectionResult.setCollectionItems(result);
					postCallBackIfCompleted();
				}

				@Override
				public void onAuthorizationRequired(AuthorizationRequiredException e) {
					// Failures still count down, so one failing collection does not keep
					// onCompletion from firing.
					postCallBackIfCompleted();
				}

				@Override
				public void onException(Exception e) {
					postCallBackIfCompleted();
				}

				// Queueing is not an answer, so it does not count down.
				@Override
				public void onQueued() {
					
				}
				
				private void postCallBackIfCompleted() {
					// With 3 collections the count goes 2, 1, 0 over the three answers, and only
					// the third sees 0 and calls onCompletion.
					counter.decreaseCount();
					if(counter.isCompleted()) {
						callback.onCompletion();
					}
				}
				
			});
		}
	}
	
	/**
	 * Countdown shared by the callbacks of one setMultipleCollectionPictures call; isCompleted is
	 * true only when the count is exactly 0, so a count taken below zero never reports completion
	 * again.
	 */
	public static class CollectionPicturesApiCounter {
		private int count;

		public CollectionPicturesApiCounter(int size) {
			this.count = size;
		}

		public void decreaseCount() {
			count--;
		}

		public boolean isCompleted() {
			return count == 0;
		}
	}
}
