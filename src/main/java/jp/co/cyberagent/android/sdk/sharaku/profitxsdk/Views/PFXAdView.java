/*
 * Base view for ad display. It holds the attributes parsed from its XML AttributeSet, the
 * listener, the context and the default sponsored-by text. It also keeps a deprecated refresh
 * mechanism. pause cancels the refresh timer, and resume clears the pause flag and calls
 * setAdRotation. That method does nothing here, so subclasses override it to schedule reloads.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.HashMapEX;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.Logger;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAdClicker;

public class PFXAdView extends PFXView {

    public interface PFXAdViewClickListener {
        void onClick(PFXAdClicker clicker);
    }

    public interface PFXAdViewOptoutClickListener {
        void onClick(PFXAdClicker clicker);
    }

    public interface PFXAdViewListener {
        void onLoad(PFXAd info);
        void onFailedToLoad(String errMsg);
    }

    /**
     * Replaced in the constructor by the map parsed from the attributes.
     */
    HashMapEX mAttrs = new HashMapEX();
    boolean mIsPaused = false;
    @Deprecated
    Timer mRefreshTimer;
    @Deprecated
    int mRefreshInterval;
    String mDefaultSponsoredByMessage;

    PFXAdViewListener mListener;
    Context mContext;

    public PFXAdView(Context context) {
        this(context, null);
    }

    public PFXAdView(Context context, AttributeSet attrs) {

        super(context,attrs);
        this.mContext = context;

        HashMapEX map = createMapFromAttributeSet(attrs);
        mAttrs = map;
        // Default reload delay in milliseconds, the unit Timer.schedule uses; subclasses overwrite
        // it from each fetched ad.
        mRefreshInterval = 30000;
        Logger.debug("PFXAdView(Context context, AttributeSet attrs)");

    }

    @Deprecated
    public void pause() {
        mIsPaused = true;
        stopRefreshTimer();
    }

    @Deprecated
    public void resume() {
        mIsPaused = false;
        setAdRotation();
    }

    @Deprecated
    void setAdRotation() {
    }

    @Deprecated
    void startRefreshTimer(TimerTask refreshAdTask, int refreshInterval) {
        // An interval of 0 turns refresh off. The task runs once and does not repeat. While a
        // timer already exists, the new task is dropped, so callers must stop the old timer first.
        if (refreshInterval == 0) return;
        if (mRefreshTimer == null) {
            // A daemon timer does not keep the JVM alive.
            mRefreshTimer = new Timer(true);
            mRefreshTimer.schedule(refreshAdTask, refreshInterval);
        }
    }

    @Deprecated
    void stopRefreshTimer() {
        if(mRefreshTimer != null) {
            mRefreshTimer.cancel();
            // A cancelled Timer cannot schedule again, so clearing the field lets the next start
            // create a fresh one.
            mRefreshTimer = null;
        }
    }

    public void setListener(PFXAdViewListener l) {
        mListener = l;
    }

    /**
     * ライブラリ内でサービス名がnullの場合に SPONSORED BY というサービス名を自動で設定する
     */
    public void setDefaultSponsoredByMessage(String str) {
        // PFXNativeAdView copies this value into each ad it loads, and the list-item binder uses
        // it when the ad has no service name.
        this.mDefaultSponsoredByMessage = str;
    }

    /**
     * ライブラリ内でサービス名がnullの場合に SPONSORED BY というサービス名を自動で設定するためのメッセージ
     */
    public String getDefaultSponsoredByMessage() {
        return mDefaultSponsoredByMessage;
    }
}
