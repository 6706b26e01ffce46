/*
 * Banner mediation adapter for nend: `fetch` reads the API key and spot ID from the string
 * parameter map, creates the ad view on the application context and starts loading. The listener
 * forwards received, failed and clicked events to the base class callbacks. `destroy` pauses the
 * view and drops it, so `getAdView` returns null before fetch and after destroy.
 */
package com.jalreza.webview.mediationadapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalreza.common.Log;

import java.util.Map;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class Nend extends AdapterBase {
	 private NendAdView adView;
	 
	 public Nend(Map<String, String> parameters){
		 super(parameters);
	 }

	 @Override
	 public void fetch(Activity activity){
		 String apiKey = getParameters().get("apiKey");
		 // The spot ID arrives as a string and is parsed to an int.
		 int spotID = Integer.parseInt(getParameters().get("spotID"));
		 adView = new NendAdView(activity.getApplicationContext(), spotID, apiKey);
		 Log.d("nend.................loading");
		 adView.loadAd();
		 adView.setListener(new NendAdListener(){
			@Override
			public void onReceiveAd(NendAdView nendAdView) {
                onRecived();
			}
			@Override
			public void onFailedToReceiveAd(NendAdView nendAdView) {
				onFailed();
			}
			@Override
			public void onDismissScreen(NendAdView nendAdView) {
			}
			@Override
			public void onClick(NendAdView nendAdView) {
                onClicked();
				
			}
		});
	 }
	
	@Override
	public ViewGroup getAdView() {
		return (ViewGroup) adView;
	}
	@Override
	public void destroy() {
		Log.d("nend.................destroy");
		// The null check makes repeated destroy calls, or one before fetch, do nothing.
		if(adView != null){
			adView.pause();
			adView = null;
		}
	}

}
