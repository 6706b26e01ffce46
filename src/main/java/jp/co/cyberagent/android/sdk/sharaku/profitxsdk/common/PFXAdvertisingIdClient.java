/*
 * Fetches the platform advertising ID on the shared background thread from PFXThreadUtil and
 * reports it through a listener. It also keeps a random per-install identifier in private
 * preferences. The client is a lazily created singleton. Each loadAdvertisingInfo call ends in
 * exactly one onSuccess or onFailure, and both run on that background thread rather than the main
 * thread.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.UUID;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXThreadUtil;

public class PFXAdvertisingIdClient {

    public static PFXAdvertisingIdClient getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The holder class is initialised only on the first getInstance call. The JVM's class
     * initialisation makes that single creation thread-safe without locks.
     */
    private static class  InstanceHolder {
        private final static PFXAdvertisingIdClient sInstance = new PFXAdvertisingIdClient();
    }

    /**
     * Info is an inner, non-static class, so creating one needs an enclosing
     * PFXAdvertisingIdClient instance.
     */
    @SuppressWarnings("unused")
    public class Info {
        private String adID;
        private boolean limitAdTracking;

        public Info(String adID, boolean limitAdTracking){
            this.adID = adID;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdID(){
            return this.adID;
        }

        public boolean isLimitAdTracking() {
            return limitAdTracking;
        }
    }

    public interface PFXAdIdListener {
        void onSuccess(Info info);
        void onFailure(String errorMessage);
    }

    private PFXAdvertisingIdClient() {
    }

    /**
     * The lookup runs off the calling thread and the callback does not return to the main thread,
     * so the listener must post any UI work there itself.
     */
    public void loadAdvertisingInfo(final Context context, final PFXAdIdListener adIdListener) {
        PFXThreadUtil.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info advertisingIdInfo;
                String errCode;
                try {
                    // Each catch builds "code:exception[class#method,note]" and returns at once.
                    // For example, an IOException gives
                    // "PFXAE0004:java.io.IOException[PFXAdvertisingIdClient#loadAdvertisingInfo,]".
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (IllegalStateException e) {
                    // PFXAE0001:{例外クラス名}[{クラス名}#{メソッド名},{備考}]
                    errCode = "PFXAE0001";
                    adIdListener.onFailure(MessageFormat.format("{0}:{1}[{2}#{3},{4}]",
                            errCode,
                            e.getClass().getName(),
                            PFXAdvertisingIdClient.class.getSimpleName(),
                            "loadAdvertisingInfo",
                            ""));
                    return;
                } catch (GooglePlayServicesNotAvailableException e) {
                    // PFXAE0002:{例外クラス名}[{クラス名}#{メソッド名},{備考}]
                    errCode = "PFXAE0002";
                    adIdListener.onFailure(MessageFormat.format("{0}:{1}[{2}#{3},{4}]",
                            errCode,
                            e.getClass().getName(),
                            PFXAdvertisingIdClient.class.getSimpleName(),
                            "loadAdvertisingInfo",
                            ""));
                    return;
                } catch (GooglePlayServicesRepairableException e) {
                    // PFXAE0003:{例外クラス名}[{クラス名}#{メソッド名},{備考}]
                    errCode = "PFXAE0003";
                    adIdListener.onFailure(MessageFormat.format("{0}:{1}[{2}#{3},{4}]",
                            errCode,
                            e.getClass().getName(),
                            PFXAdvertisingIdClient.class.getSimpleName(),
                            "loadAdvertisingInfo",
                            ""));
                    return;
                } catch (IOException e) {
                    // PFXAE0004:{例外クラス名}[{クラス名}#{メソッド名},{備考}]
                    errCode = "PFXAE0004";
                    adIdListener.onFailure(MessageFormat.format("{0}:{1}[{2}#{3},{4}]",
                            errCode,
                            e.getClass().getName(),
                            PFXAdvertisingIdClient.class.getSimpleName(),
                            "loadAdvertisingInfo",
                            ""));
                    return;
                }

                // A null result with no exception gets its own code. "No Exception" takes the
                // place of the class name, and a note fills the last slot.
                if (advertisingIdInfo == null) {
                    // PFXAE0005:{例外クラス名}[{クラス名}#{メソッド名},{備考}]
                    errCode = "PFXAE0005";
                    adIdListener.onFailure(MessageFormat.format("{0}:{1}[{2}#{3},{4}]",
                            errCode,
                            "No Exception",
                            PFXAdvertisingIdClient.class.getSimpleName(),
                            "loadAdvertisingInfo",
                            "AdvertisingIdClient.Info is Null"));
                    return;
                }

                Info info = new Info(advertisingIdInfo.getId(), advertisingIdInfo.isLimitAdTrackingEnabled());
                adIdListener.onSuccess(info);
            }
        });
    }

    /**
     * Returns the stored identifier, or a new random UUID when none or an empty one is stored. The
     * value is written back on every call, so the first call persists the new UUID and later calls
     * return the same one.
     */
    public static String getUuid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("profitx_ad_info", Context.MODE_PRIVATE);
        String uuid = pref.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        SharedPreferences.Editor e = pref.edit();
        e.putString("uuid", uuid);
        e.apply();
        return uuid;
    }
}
