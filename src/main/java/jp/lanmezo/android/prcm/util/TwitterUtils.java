/*
 * Builds a twitter4j client from the consumer key and secret in string resources. If a user token
 * pair is stored under the two preference keys, the client carries it. storeAccessToken writes
 * that pair and loadAccessToken reads it back, and getTwitterInstance depends on the pair being
 * read back.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.preferences.Preferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterUtils {
	private static final String TWITTER_TOKEN = "twitter_token";
	private static final String TWITTER_TOKEN_SECRET = "twitter_token_secret";

	public static Twitter getTwitterInstance(Context context) {
		String consumerKey = context.getString(R.string.twitter_consumer_key);
		String consumerSecret = context.getString(R.string.twitter_consumer_secret);
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder.setDebugEnabled(true);
		confbuilder.setOAuthConsumerKey(consumerKey);
		confbuilder.setOAuthConsumerSecret(consumerSecret);
		// The user token is left out of the configuration and attached to the client afterwards,
		// only when a complete pair is stored.
		confbuilder.setOAuthAccessToken(null);
		confbuilder.setOAuthAccessTokenSecret(null);
		TwitterFactory factory = new TwitterFactory(confbuilder.build());
		Twitter twitter = factory.getInstance();
		if (hasAccessToken(context)) {
			twitter.setOAuthAccessToken(loadAccessToken(context));
		}
		return twitter;
	}

	/**
	 * accessToken must be non-null; each part is saved under its own key.
	 */
	public static void storeAccessToken(Context context,AccessToken accessToken) {
		Preferences.addString(context, TWITTER_TOKEN, accessToken.getToken());
		Preferences.addString(context, TWITTER_TOKEN_SECRET, accessToken.getTokenSecret());
	}

	public static AccessToken loadAccessToken(Context context) {
		String token = Preferences.getString(context, TWITTER_TOKEN);
		String tokenSecret  = Preferences.getString(context, TWITTER_TOKEN_SECRET);
		// Both parts must be non-null and non-empty; for example, a stored token with a secret of
		// "" gives null.
		if (token != null && tokenSecret != null && StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(tokenSecret)) {
			return new AccessToken(token, tokenSecret);
		} else {
			return null;
		}
	}

	public static boolean hasAccessToken(Context context) {
		// True exactly when loadAccessToken finds a complete pair, so getTwitterInstance reads the
		// preferences twice.
		return (loadAccessToken(context) != null) ? true : false;
	}
}
