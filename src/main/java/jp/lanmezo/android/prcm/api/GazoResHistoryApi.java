/*
 * Fetches one page of the gazo res-history list for the signed-in user and parses it into
 * GazoResHistoryList. The short overload fills the fields parameter with what that list type
 * declares as required.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.GazoResHistoryList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class GazoResHistoryApi extends ApiAuth {

	public static GazoResHistoryList listGazoResHistory(ApiAccessKey apiAccessKey, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		ApiFieldParameterLimiter fields = new ApiFieldParameterLimiter();
		GazoResHistoryList.addRequiredApiFieldParameters(fields);
		return listGazoResHistory(apiAccessKey, fields, page);
	}

	/**
	 * A page of 0 or below or a null fields leaves that parameter out, so the server's defaults
	 * apply.
	 */
	public static GazoResHistoryList listGazoResHistory(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter fields, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Get api = new PrcmApiHttp.Get();
		api.setUrl("/apis-v2/gazo/res-history");
		if (page > 0)
			api.addGetParameter("page", page);
		if (fields != null)
			api.addGetParameter("fields", fields.toString());
		setApiAuthHeader(api, apiAccessKey);
		JsonNode rootNode = ApiBase.doRequestJson(api);
		return new GazoResHistoryList(rootNode);
	}
	
}
