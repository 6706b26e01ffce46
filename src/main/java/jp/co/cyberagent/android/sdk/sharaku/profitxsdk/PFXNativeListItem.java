/*
 * Represents one ad row in a list. Each getView call inflates the registered layout and fills it
 * with an ad, which is fetched once from the tag's shared PFXAdSpot and then kept in mInfo for
 * reuse. The fetch runs on the UI thread, and after a hit the spot's pool is refilled in the
 * background. One impression is sent per fetched ad. clear() drops the kept ad, so the next view
 * fetches a new one.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXThreadUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.Logger;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

@SuppressWarnings("WeakerAccess")
public class PFXNativeListItem extends PFXNativeListItem_AdView {
    Context mContext;
    String mTagId;
    PFXAd mInfo;
    LayoutInflater mInflater;
    int mViewResourceId;

    boolean mRequestAdLoading;
    View mPendingView;

    public PFXNativeListItem(Context context, String tagId, LayoutInflater inflater, int viewResourceId) {
        // mContextは次のfetchAdファンクション内で利用
        this.mContext = context;
        this.mTagId = tagId;
        this.mInflater = inflater;
        this.mViewResourceId = viewResourceId;
    }

    public View getView() {
        // A fresh view is inflated on every call with no parent, so one item can back several
        // views over time.
        View templateView = mInflater.inflate(this.mViewResourceId, null);
        fetchAd(templateView);
        return templateView;
    }

    void fetchAd(final View view) {
        // mInfoが未定義かつ、リクエストが完了してない場合のみ広告を取得しにいく
        mPendingView = view;
        if (mInfo != null) {
            loadInfo(mContext, this.mInfo, view, null, null);
        } else if (!mRequestAdLoading) {
            // 広告取得リクエストが終わる前に新たなリクエストが実行されないよう、フラグで排除する
            mRequestAdLoading = true;
            PFXNativeManager.PFXFetchAdListener fetchAdListener = new PFXNativeManager.PFXFetchAdListener() {
                @Override
                public void onResponse(PFXAd info) {
                    mRequestAdLoading = false;
                    if (info != null) {
                        mInfo = info;
                        // インプレッションを送信
                        mInfo.sendImpression(mContext);
                        loadInfo(mContext, info, mPendingView, null, null);
                    }
                }

                @Override
                public void onErrorResponse(String errorMessage) {
                    // Clearing the flag lets the next getView try again; nothing is shown on
                    // error.
                    mRequestAdLoading = false;
                }
            };
            fetchAd(mContext.getApplicationContext(), this.mTagId, fetchAdListener);
        }
    }

    // ネイティブ広告返す
    void fetchAd(final Context context, final String tagId, final PFXNativeManager.PFXFetchAdListener listener) {
        Logger.debug(PFXNativeListItem.class, "fetchAd", "tagId " + tagId, new Object[0]);
        // Spot lookup and fetchAd run on the UI thread, whatever thread called this method.
        PFXThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 広告をスポットのプールから取得して返す
                PFXAdSpot adSpot = PFXAdSpot.sharedSpot(context, tagId);
                adSpot.fetchAd(new PFXNativeManager.PFXFetchAdListener() {
                    @Override
                    public void onResponse(PFXAd info) {
                        // 広告をデータソースに表示する
                        listener.onResponse(info);
                        // バックグランドで広告のキャッシュとリクエストを行う
                        adSpot.loadAd(null);
                    }

                    @Override
                    public void onErrorResponse(String errorMessage) {
                        listener.onErrorResponse(errorMessage);
                    }
                });
            }
        });
    }

    void clear() {
        mInfo = null;
    }
}
