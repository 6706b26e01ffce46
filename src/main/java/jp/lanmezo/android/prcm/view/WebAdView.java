/*
 * Shows ads in a WebView that init sets up with cookies and JavaScript. Given only an ad type, it
 * fetches an ad list in the background and configures itself from that list. A list with an surl
 * loads that URL. Otherwise, type "f" fetches one ad and ties later fetches to list position,
 * while any other type refetches on a repeating timer that uses the list's count as its period.
 * Each fetched ad's HTML is loaded with the ad's host as base URL, and the isDestroyed flag keeps
 * late callbacks from loading into a destroyed view.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.AdApi;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.http.PrcmApi.AdType;
import jp.lanmezo.android.prcm.json.PrcmAd;
import jp.lanmezo.android.prcm.json.PrcmAdsList;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.Log;

public class WebAdView extends WebView {

  private PrcmApi.AdType adType;
  /**
   * Items per page for type "f" lists; setAdView(int, int) divides positions by it, and a zero
   * count throws inside its try and is only logged.
   */
  private int count;
  /**
   * Null until init(AdType, PrcmAdsList) receives a list without an surl.
   */
  private String type;
  private Timer timer;
  /**
   * Set after super.destroy; posted callbacks check it before loading anything.
   */
  private boolean isDestroyed = false;

  public WebAdView(Context context) {
    super(context);
    this.init();
  }

  @Override
  public void destroy() {
    // Stopping the timer ends the periodic refetch, and isDestroyed is set last for callbacks that
    // are already queued.
    stopJavascript();
    stopTimer();
    super.destroy();
    isDestroyed = true;
  }

  /**
   * Base setup that init(AdType) and init(AdType, PrcmAdsList) run again, so cookies are reset and
   * the cache emptied each time.
   */
  public void init() {
    setScrollContainer(false);
    setBrowserUserAgent();
    setCookies();
    setHeaders();
    setVerticalScrollbarOverlay(true);
    setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    getRootView().setScrollContainer(false);
    getSettings().setBuiltInZoomControls(false);
    getSettings().setJavaScriptEnabled(true);
    clearCache(true);
  }

  /**
   * Starts one background fetch of a single ad. The Handler is created here, so this must run on a
   * thread with a Looper; otherwise the exception is caught and logged and nothing loads.
   */
  public void setAdView(AdType adType) {
    try {
      Handler h = new Handler();
      MyAsyncTaskPrcmAd ad = new MyAsyncTaskPrcmAd(adType, h);
      ad.execute();
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
  }

  public void setBrowserUserAgent() {
    WebSettings s = getSettings();
    s.setUserAgentString(s.getUserAgentString());
  }

  /**
   * Clears every cookie, then sets guid, app version name and code, OS release and SDK level
   * cookies on the ad domain, and syncs so the WebView's requests carry them.
   */
  public void setCookies() {
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookie();
    CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
    cookieSyncManager.sync();

    String userGuid = "guid=" + Preferences.getUuid(this.getContext());
    CookieManager.getInstance().setCookie(".service.example", userGuid);

    String versionName = "app_version=" + PrcmApplication.getVersionName();
    CookieManager.getInstance().setCookie(".service.example", versionName);

    int verCode = PrcmApplication.getVersionCode();
    versionName = "app_version_code=" + verCode;
    CookieManager.getInstance().setCookie(".service.example", versionName);

    String verRelease = Build.VERSION.RELEASE;
    versionName = "os_version=" + verRelease;
    CookieManager.getInstance().setCookie(".service.example", versionName);

    int sdkVersion = Build.VERSION.SDK_INT;
    versionName = "sdk_version=" + sdkVersion;
    CookieManager.getInstance().setCookie(".service.example", versionName);

    CookieSyncManager.getInstance().sync();
  }

  public void setHeaders() {
    Map<String, String> headers = new HashMap<String, String>();
    final String xwsse = ApiAuth.generateAuthHeader(PrcmContextWrapper.getApiAccessKey(getContext()));
    headers.put("X-WSSE", xwsse);
  }

  public void stopJavascript() {
    getSettings().setJavaScriptEnabled(false);
  }

  public void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  public WebAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init();
  }

  /**
   * Maps a list position to a page of count items and fetches a new ad only when the page changes.
   * For example, count 10 and position 25 give page 2, so with lastPageNo 1 a fetch starts and 2
   * is returned for the caller to pass back next time. Types other than "f" return lastPageNo
   * unchanged.
   */
  public int setAdView(int position, int lastPageNo) {
    int pageNo = lastPageNo;
    try {
      if (type.equals("f") == false) {
        return pageNo;
      }

      pageNo = position / count;
      // Integer division truncates toward zero, so -15 / 10 is -1; negative pages are clamped to
      // 0.
      if (pageNo < 0) {
        pageNo = 0;
      }

      if (lastPageNo != pageNo) {
        setAdView(adType);
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return pageNo;
  }

  public WebAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.init();
  }

  /**
   * Replaces any running timer with one that fetches an ad at once and then every msec
   * milliseconds. Each fetch is posted to the calling thread's Handler, because the Timer runs on
   * its own daemon thread.
   */
  private void setAdView(int msec) {
    try {
      stopTimer();

      final Handler h = new Handler();
      timer = new Timer(true);

      TimerTask timerTask = new TimerTask() {
        public void run() {
          h.post(new Runnable() {
            public void run() {
              WebAdView.this.setAdView(adType);
            }
          });
        }
      };

      // A msec of zero or less makes schedule throw, which is caught and logged, so no fetch is
      // scheduled.
      timer.schedule(timerTask, 0, msec);
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
  }

  public WebAdView(Context context, AdType adType) {
    super(context);
    init(adType);
  }

  /**
   * Stores the ad type and fetches the ad list in the background; the result comes back into
   * init(AdType, PrcmAdsList) through this thread's Handler.
   */
  public void init(AdType adType) {
    this.init();
    this.adType = adType;

    Handler h = new Handler();
    MyAsyncTaskPrcmAdsList lastAds = new MyAsyncTaskPrcmAdsList(adType, h);
    lastAds.execute();
  }

  public WebAdView(Context context, AdType adType, PrcmAdsList list) {
    super(context);
    init(adType, list);
  }

  /**
   * Configures display from a fetched list. An surl is loaded directly unless the view was
   * destroyed. Otherwise type and count are stored: type "f" fetches one ad now, and other types
   * start the repeating timer with count as the period in milliseconds.
   */
  public void init(AdType adType, PrcmAdsList list) {
    this.init();
    this.adType = adType;

    if (list.getSurl() == null) {
      type = list.getType();
      count = list.getCount();

      if (type.equals("f")) {
        setAdView(adType);
      } else {
        setAdView(list.getCount());
      }
    } else {
      if (isDestroyed == true) {
        return;
      }
      loadUrl(list.getSurl());
    }
  }

  /**
   * Fetches the ad list for the ad type's view URL off the main thread and hands non-null results
   * back to the outer view.
   */
  public class MyAsyncTaskPrcmAdsList extends MyAsyncTask<PrcmAdsList> {

    private final AdType t;
    private final Handler handler;

    public MyAsyncTaskPrcmAdsList(AdType t, Handler h) {
      this.t = t;
      handler = h;
    }

    @Override
    public PrcmAdsList __doInBackground() {
      PrcmContextWrapper context = new PrcmContextWrapper(WebAdView.this.getContext());
      return AdApi.getPrcmAds(context.getApiAccessKey(),
          t.viewUrl);
    }

    @Override
    public void __onPostExecute(final PrcmAdsList ads) {
      if (ads != null) {
        handler.post(new Runnable() {
          public void run() {
            if (isDestroyed == false) {
              // The flag is checked when the post runs rather than when it is queued, so a view
              // destroyed while the post waited is left alone.
              getOuter().init(t, ads);
            }
          }
        });
      }
    }

    final WebAdView getOuter() {
      return WebAdView.this;
    }
  }

  /**
   * Fetches one ad and loads its body wrapped in a zero-margin HTML page.
   */
  public class MyAsyncTaskPrcmAd extends MyAsyncTask<PrcmAd> {

    private final AdType t;
    private final Handler handler;

    public MyAsyncTaskPrcmAd(AdType t, Handler h) {
      this.t = t;
      handler = h;
    }

    @Override
    public PrcmAd __doInBackground() {
      PrcmContextWrapper context = new PrcmContextWrapper(WebAdView.this.getContext());
      return AdApi.getPrcmDfAd(context.getApiAccessKey(),
          t.viewUrl);
    }

    @Override
    public void __onPostExecute(PrcmAd result) {
      PrcmAd ad = result;

      if (ad != null) {
        final String html = "<html><head></head><body style=\"margin:0;padding:0;\">" +
            ad.getBody() + "</body></html>";

        // The ad's host becomes the base URL, so relative links and scripts in the body resolve
        // against it.
        final String fqDn = "http://" + ad.getFqdn();
        handler.post(new Runnable() {
          public void run() {
            if (isDestroyed == false) {
              loadDataWithBaseURL(fqDn, html, "text/html", "UTF-8", null);
            }
          }
        });
      }
    }
  }
}
