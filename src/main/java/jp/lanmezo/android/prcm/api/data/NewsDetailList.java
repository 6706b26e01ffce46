/*
 * Wraps the NewsDetailResult objects parsed from the "articles" array of a JSON response. It gives
 * list-style callers a count and access by index, and a static helper registers the article fields
 * under the "articles" key of a field limiter.
 */
package jp.lanmezo.android.prcm.api.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public final class NewsDetailList {
    
    private ArrayList<NewsDetailResult> articles = new ArrayList<NewsDetailResult>();

    public ArrayList<NewsDetailResult> getArticles(){
        return articles;
    }

	public NewsDetailList(JsonNode json) throws ApiIllegalMessageFormatException {
		
	    // "articles" must be present: a missing key leaves list null and size() throws. An empty
	    // array leaves articles empty.
	    JsonNode list = json.get("articles");
	    int count = list.size();
		for (int i = 0; i < count; ++i) {
		    NewsDetailResult talk = new NewsDetailResult(list.get(i));
		    this.articles.add(talk);
		}
	}


    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        // Delegates to NewsDetailResult with the limiter's "articles" child, so the requested
        // fields match the nesting that the constructor reads.
        NewsDetailResult.addRequiredApiFieldParameters(limiter.get("articles"));
    }
	
	public int getCount(){
	    return this.articles.size();
	}
	
	public NewsDetailResult getAt(int position){
	    return this.articles.get(position);
	}
}
