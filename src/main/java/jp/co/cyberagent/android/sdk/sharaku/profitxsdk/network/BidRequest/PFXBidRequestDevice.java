/*
 * Builds the device object of a bid request as a JSON string and hands it to a listener, sometimes
 * after an asynchronous load. If the PFXNativeManager singleton already holds an advertising ID,
 * it uses the ifa pattern at once with the cached limit-ad-tracking flag. Otherwise it asks
 * PFXAdvertisingIdClient to load the ad info. On success it caches a non-empty ID in the singleton
 * and formats the ifa pattern. On failure it formats the uuid pattern, which carries the error
 * message. Model, brand, a UUID and the Google Play services version code fill the remaining
 * fields.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.BidRequest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.PFXNativeManager;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXAdvertisingIdClient;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.Logger;

public class PFXBidRequestDevice {

    /**
     * UseIfa(Success) BidRequestPatern
     * <p>
     * hwv:	String	  	Device Hardware Version						機種名
     * carrier	String		Device Brand								ブランド
     * ifa		String		Identity For Advertiser						GPS広告IDを使う場合
     * dnt		Integer		Do not track                                広告トラッキング制限の有無
     * ext			{}											    	ext
     * <p>
     * ext:{}
     * uuid	String										uuid
     * gms_ver	String										GPSバージョン
     */

    private static final String bidRequestAppDeviceUseIfa = "{\"hwv\":\"%s\",\"carrier\":\"%s\",\"ifa\":\"%s\",\"dnt\":%d,\"ext\":{\"uuid\":\"%s\",\"gms_ver\":\"%s\"}}";

    /**
     * UseUuid(Failure) BidRequestPatern
     * <p>
     * hwv:	String	  	Device Hardware Version						機種名
     * carrier	String		Device Brand								ブランド
     * dnt		Integer		Do not track                                広告トラッキング制限の有無
     * ext			{}											    	ext
     * <p>
     * ext:{}
     * uuid    String										uuid
     * gms_ver	String										GPSバージョン
     * error	String										エラー内容
     */

    private static final String bidRequestAppDeviceUseUuid = "{\"hwv\":\"%s\",\"carrier\":\"%s\",\"dnt\":%d,\"ext\":{\"uuid\":\"%s\",\"gms_ver\":\"%s\",\"error\":\"%s\"}}";

    public interface PFXBidRequestDeviceListener {
        void onLoadedAdvertisingInfo(String parameter);
    }

    /**
     * In the cached branch the listener is called before this method returns. In the load branch
     * it is called from whichever PFXAdvertisingIdClient callback fires.
     */
    public static void getParameter(final Context context, final PFXBidRequestDeviceListener listener) {

        String adId = PFXNativeManager.getInstance().pfxAdID;
        // The cached flag is read alongside the cached ID. On the load path the flag comes from
        // the Info object instead.
        final boolean isLimitAdTrackingEnabled = PFXNativeManager.getInstance().limitAdTracking;

        // アドIDが読み込み済みの場合はそれを使う
        if (!TextUtils.isEmpty(adId)) {
            String param = String.format(
                    bidRequestAppDeviceUseIfa,
                    getHwv(context),
                    getCarrier(context),
                    adId,
                    getDnt(isLimitAdTrackingEnabled),
                    PFXAdvertisingIdClient.getUuid(context),
                    getGmsVersion(context));
            // The return skips the load entirely, so an already cached ID is not fetched a second
            // time.
            listener.onLoadedAdvertisingInfo(param);
            Logger.debug(">>>>>>>>>>>>>>>>>>>>already AdID :" + param);
            return;
        }


        // アドIDが未読み込みの場合は広告情報を読み込む
        PFXAdvertisingIdClient.getInstance().loadAdvertisingInfo(context, new PFXAdvertisingIdClient.PFXAdIdListener() {

            @Override
            public void onSuccess(PFXAdvertisingIdClient.Info info) {
                String adId = info.getAdID();
                String param = String.format(
                        bidRequestAppDeviceUseIfa,
                        getHwv(context),
                        getCarrier(context),
                        adId,
                        getDnt(info.isLimitAdTracking()),
                        PFXAdvertisingIdClient.getUuid(context),
                        getGmsVersion(context)
                );
                // Only a non-empty ID is cached, so an empty one sends the next call down the load
                // path again.
                if (!TextUtils.isEmpty(adId)) {
                    PFXNativeManager.getInstance().pfxAdID = adId;
                }
                Logger.debug(">>>>>>>>>>>>>>>>>>>>Request Params(Success):" + param);
                listener.onLoadedAdvertisingInfo(param);
            }

            @Override
            public void onFailure(String errMsg) {
                // With no ID, the ifa key is left out, dnt is forced to 1 and errMsg is written
                // into ext.error.
                String param = String.format(
                        bidRequestAppDeviceUseUuid,
                        getHwv(context),
                        getCarrier(context),
                        getDnt(true),
                        PFXAdvertisingIdClient.getUuid(context),
                        getGmsVersion(context),
                        errMsg
                );
                Logger.debug(">>>>>>>>>>>>>>>>>>>>Request Params(Failure):" + param);
                listener.onLoadedAdvertisingInfo(param);
            }
        });

    }

    /**
     * Maps the flag to the integer written unquoted into dnt. For example, true gives 1 and false
     * gives 0.
     */
    private static int getDnt(boolean isLimitAdTrackingEnabled) {
        return (isLimitAdTrackingEnabled) ? 1 : 0;
    }

    private static String getHwv(Context context) {
        return Build.MODEL;
    }

    private static String getCarrier(Context context) {
        return Build.BRAND;
    }

    /**
     * Returns the installed Google Play services versionCode as a decimal string, or "unknown"
     * when that package is not found. The exception is swallowed so the request is still built.
     */
    private static String getGmsVersion(final Context context) {
        String versionName = "unknown";
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
            versionName = Integer.toString(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

}
