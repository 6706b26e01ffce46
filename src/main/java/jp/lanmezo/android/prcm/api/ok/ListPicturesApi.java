/*
 * Requests picture lists from two endpoints, album pictures and picture search, each through a GET
 * on ApiWorker with a parser that hands the JSON tree to the matching result class. Query
 * parameters are built from the arguments, and page, limit and other optional ones are left out
 * when they carry their default value. getThumbnailsLimiter builds a field limiter that callers
 * can pass to searchPics.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class ListPicturesApi {
	
	public static void albumPics(String auth, int sysId, int limit, ApiFieldParameterLimiter fieldLimiter, @NonNull final ApiWorker.Callback<AlbumPicturesResult> callback) {
		// Page 0 fails the page > 0 test, so no page parameter is sent.
		albumPics(auth, sysId, 0/*unsed*/, limit, fieldLimiter, callback);
	}
	
	public static void albumPics(String auth, int sysId, int page, int limit, ApiFieldParameterLimiter fieldLimiter, @NonNull final ApiWorker.Callback<AlbumPicturesResult> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("sys_id", String.valueOf(sysId));
		if(page > 0) {
			params.put("page", String.valueOf(page));
		}
		if(limit > 0) {
			params.put("limit", String.valueOf(limit));
		}
		// fieldLimiter is used without a null check, so it must not be null here, unlike in
		// searchPics.
		params.put("fields", fieldLimiter.toString());
		String url = "apis-v2/album/pictures";
		ApiWorker.instance().get(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<AlbumPicturesResult>() {

			@Override
			public AlbumPicturesResult parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return new AlbumPicturesResult(node);
			}
		}));
	}

	public static ApiFieldParameterLimiter getThumbnailsLimiter() {
		ApiFieldParameterLimiter fieldLimiter = new ApiFieldParameterLimiter();
		fieldLimiter.defaultEmpty();
		SearchPicturesResult.addRequiredApiFieldParameters(fieldLimiter);
		// Adds m under pictures.thumbnails on top of the fields that SearchPicturesResult
		// requires.
		fieldLimiter.get("pictures").get("thumbnails").addAll("m");
		return fieldLimiter;
	}
	
	public static void searchPics(String auth, String q, int page, int limit, ApiFieldParameterLimiter fieldLimiter, boolean post, @NonNull final ApiWorker.Callback<SearchPicturesResult> callback) {
		// Sort 0 fails the sort != 0 test, so no sort parameter is sent.
		searchPics(auth, q, page, limit, fieldLimiter, post, 0/*sort*/, callback);
	}
	
	private static void searchPics(String auth, String q, int page, int limit, ApiFieldParameterLimiter fieldLimiter, boolean post, int sort, @NonNull final ApiWorker.Callback<SearchPicturesResult> callback) {
		HashMap<String, String> params = new HashMap<>();
		// String.valueOf turns a null q into the text null.
		params.put("keyword", String.valueOf(q));
		if(page > 0) {
			params.put("page", String.valueOf(page));
		}
		if(limit > 0) {
			params.put("limit", String.valueOf(limit));
		}
		// Without a limiter the fields parameter is left out.
		if(fieldLimiter != null) {
			params.put("fields", fieldLimiter.toString());
		}
		// When post is true, the query gets post=on.
		if(post) {
			params.put("post", "on");
		}
		if(sort != 0) {
			params.put("sort", String.valueOf(sort));
		}

		String url = "apis-v2/search/pictures";
		ApiWorker.instance().get(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<SearchPicturesResult>() {

			@Override
			public SearchPicturesResult parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return new SearchPicturesResult(node);
			}
		}));
	}

}
