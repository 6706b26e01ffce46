/*
 * Holds the outcome of one API call: the HTTP status code and the body, kept as raw text, as
 * parsed JSON, or both. The Response constructor reads the whole body into a string. getJsonNode
 * parses it with Jackson on first use and caches the tree, and getMessage and
 * getMaintenanceFinishTime read single fields from that tree.
 */
package jp.lanmezo.android.prcm.api;

import okhttp3.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

import org.apache.http.ParseException;

public final class PrcmApiResult {

    /**
     * Status codes that callers compare with getStatusCode; nothing in this class checks them.
     */
    public final static int STATUS_OK = 200;
	public final static int STATUS_BAD_REQUEST = 400;
	public final static int STATUS_UNAUTHORIZED = 401;
	public final static int STATUS_FORBIDDEN = 403;
	public final static int STATUS_NOT_FOUND = 404;
	public final static int STATUS_REQUEST_TIME_OUT = 408;
	public final static int STATUS_LINE_V2_ERROR = 412;
	public final static int STATUS_INTERNAL_SERVER_ERROR = 500;
	public final static int STATUS_SERVICE_UNAVAILABLE = 503;

	/**
	 * JSON keys read by the getters below.
	 */
	private final static String MAINTENANCE_FINISH_TIME = "maintenance_finish_time";
	private final static String MESSAGE = "message";

	private final int statusCode;
	
	/**
	 * Either field may be null depending on the constructor used; getJsonNode fills json from
	 * httpBody on demand.
	 */
	private String httpBody;
	private JsonNode json;

	/**
	 * Create PrcmApiResult.
	 * 
	 * @param rawResponse
	 * @param statusCode
	 */
	public PrcmApiResult(int statusCode, String rawResponse) {
	    this.statusCode = statusCode;
		this.httpBody = rawResponse;
	}

    /**
     * Create PrcmApiResult.
     *
     * @param statusCode
     * @param json
     */
    public PrcmApiResult(int statusCode, JsonNode json) {
        this.statusCode = statusCode;
        this.json = json;
    }

    public PrcmApiResult(int statusCode, String rawResponse, JsonNode json) {
        this.statusCode = statusCode;
        this.httpBody = rawResponse;
        this.json = json;
    }

    /**
     *
     * @param httpResponse
     * @throws ParseException
     * @throws IOException
     */
    public PrcmApiResult(Response httpResponse) throws ParseException, IOException {

        this.statusCode = httpResponse.code();

        StringBuilder sb = new StringBuilder();

        // The body is decoded as UTF-8 whatever charset the response declares. readLine drops line
        // breaks, so multi-line text is joined into one line; JSON parses the same either way.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.body().byteStream(), "UTF-8"));

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (OutOfMemoryError oome) {
            // On OutOfMemoryError, the error is reported, the image memory cache cleared and a
            // collection requested. Reading then resumes where it stopped, keeping the text
            // already collected.
            CrashlyticsUtils.recordException(oome);
            Log.printStackTrace(oome);
            ImageCache.memoryCacheClear();
            System.gc();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // Closing the reader also closes the response body stream.
            reader.close();
        }

        this.httpBody = sb.toString();

    }

    public String getHttpBody() {
		return this.httpBody;
	}

	/**
	 * @return
	 */
    public JsonNode getJsonNode() throws IOException {

		// Parsed only once, so later calls return the cached tree; null comes back when the result
		// has neither a body nor JSON.
		if( this.json == null && this.httpBody != null ) {
			this.json = new ObjectMapper().readTree(httpBody);
		}

		return this.json;
	}

	/**
	 *
	 * @return
	 * @throws IOException 
	 */
	public String getMaintenanceFinishTime() throws IOException {
		JsonNode node = getJsonNode();

		// Returns an empty string when the key is absent. The result must hold a body or JSON so
		// that getJsonNode returns a tree.
		JsonNode mainteinanceFinishTimeNode = node.get(MAINTENANCE_FINISH_TIME);
		if ( mainteinanceFinishTimeNode != null ) {
			return mainteinanceFinishTimeNode.asText();
		} else {
			return "";
		}
	}
	
	/**
	 * 
	 * @return
     * @throws IOException
	 */
	public String getMessage() throws IOException {
		JsonNode node = getJsonNode();
		
		// Same rule as the maintenance getter: an absent key gives "", and asText returns a
		// number's text form.
		JsonNode messageNode = node.get(MESSAGE);
		if ( messageNode != null ) {
			return messageNode.asText();
		} else {
			return "";
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

}
