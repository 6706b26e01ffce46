/*
 * Keeps one ad spot per tag id in a static map and serves native ads for it from a PFXAdPool,
 * requesting more through PFXAdRequest when the pool is short. loadAd and loadAdResourcesNoCache
 * both gate on canPrepareAd, enqueue the response's ads, and store its placement count, ad
 * positions and interval; loadAd also starts image loads for each ad. The fetch methods take from
 * the pool and, when it is empty, load and then call themselves again. newDataSource uses the
 * stored positions and interval to splice PFXNativeListItem rows into a caller's list and needs
 * registerViewResource first.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXSharedPreferencesUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXURLUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.ArrayUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.VolleyError;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.toolbox.ImageLoader;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.PFXAdRequest;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.PFXNetworking;

import org.json.JSONException;

@SuppressWarnings("WeakerAccess")
public class PFXAdSpot extends PFXAdSpot_PFXNativeListType {

    private final static Integer SPOT_MAP_CAPACITY = 10;
    private final static Integer INTERVAL_INVALID = 0;
    private final static Integer PFX_NATIVE_POOL_SIZE_DEFAULT = -1;

    /**
     * Stays -1 until the first response, which lets canPrepareAd allow the request. Every response
     * then overwrites it with plcmtcnt, and that value also caps how many ads
     * fetchAdsResourcesNoCache takes at once.
     */
    Integer mPoolSizeMax = PFX_NATIVE_POOL_SIZE_DEFAULT;

    /**
     * Application context captured on the first sharedSpot call and shared by every spot and its
     * pool.
     */
    private static Context sContext;

    /**
     * One spot per tag id, created on demand and never removed, so pool contents and settings
     * persist across callers using the same tag.
     */
    private static HashMap<String, PFXAdSpot> sSharedSpotMap;

    String mTagId;
    PFXAdPool mPool;
    // ListView表示用に利用
    LayoutInflater mInflater;
    int mLayoutId;
    ArrayList<Integer> mAdPositions;
    /**
     * Interval from the response; 0 counts as unset, and getInterval then reloads it from
     * preferences.
     */
    Integer mInterval;

    PFXAdSpot(String tagId) {
        this.mTagId = tagId;
        // Reads sContext, so spots are built only through sharedSpot, which sets sContext before
        // calling addSpot.
        this.mPool = new PFXAdPool(sContext, mTagId);
    }

    public static PFXAdSpot sharedSpot(Context context, String tagId) {
        // Only the first context is kept; later calls with other contexts reuse it.
        if (sContext == null) sContext = context.getApplicationContext();
        addSpot(tagId);
        return sharedSpotMap().get(tagId);
    }

    private static void addSpot(String tagId) {
        if (!sharedSpotMap().containsKey(tagId)) {
            sharedSpotMap().put(tagId, new PFXAdSpot(tagId));
        }
    }

    private static HashMap<String, PFXAdSpot> sharedSpotMap() {
        if (sSharedSpotMap == null) {
            sSharedSpotMap = new HashMap<>(SPOT_MAP_CAPACITY);
        }
        return sSharedSpotMap;
    }

    /**
     * Returns true only when a request should be sent. When the placement count is 0 it calls
     * onFailure and returns false. When the pool already holds enough unexpired ads it
     * calls onSuccess and still returns false.
     */
    private boolean canPrepareAd(PFXNativeManager.PFXPrepareAdListener listener) {
        boolean result = false;
        if (Build.VERSION.SDK_INT < 14) {
            if (listener != null) {
                listener.onFailure("this devices is not supported.");
            }
        } else if (this.mPoolSizeMax.intValue() == PFX_NATIVE_POOL_SIZE_DEFAULT.intValue()) {
            // PFXAdSpotの広告リクエストが未実行
            result = true;
        } else if (this.mPoolSizeMax == 0) {
            // 広告ユニットの掲載数が0件
            if (listener != null) {
                listener.onFailure("placement count is 0.");
            }
        } else if (mPool.count() >= this.mPoolSizeMax) {
            if (listener != null) {
                // 広告キャッシュが掲載数を満たしている場合
                listener.onSuccess();
            }
        } else {
            result = true;
        }
        return result;
    }

    // 広告キャッシュせずにリクエストし取得する
    void loadAdResourcesNoCache(final PFXNativeManager.PFXPrepareAdListener listener) {

        // Same flow as loadAd without the image requests: the response's ads go straight into the
        // pool.
        if (canPrepareAd(listener)) {
            PFXAdRequest.requestAd(sContext, this.mTagId,
                    new PFXAdRequest.PFXRequestAdListener() {
                        @Override
                        public void onResponse(ArrayList<PFXAd> infoList, Integer plcmtcnt, ArrayList<Integer> adPositions, Integer interval) {

                            // レスポンスから取得した広告ユニット内の広告掲載情報で上書き

                            mPoolSizeMax = plcmtcnt;

                            // mPoolSizeMax is set just before this loop, so the next canPrepareAd
                            // compares pool stock against the new placement count. Positions and
                            // interval are updated inside the loop, so a response with no ads
                            // leaves them untouched.
                            for (PFXAd pfxInfo : infoList) {
                                mPool.enqueue(pfxInfo);

                                // Saves the new positions when none are stored, or when the new
                                // list lacks some stored position. If the new list contains every
                                // stored position, even with extras, the stored list stays. An
                                // empty new list never replaces anything.
                                if (ArrayUtil.empty(mAdPositions) && !ArrayUtil.empty(adPositions)
                                        || !ArrayUtil.empty(adPositions)
                                        && !adPositions.containsAll(mAdPositions)) {
                                    setAdPositions(adPositions);
                                }

                                // Goes through setInterval, which also persists the value, when
                                // the response interval is INTERVAL_INVALID or not == mInterval.
                                if (interval == INTERVAL_INVALID || interval != mInterval) {
                                    setInterval(interval);
                                }
                            }

                            // Success is judged on unexpired stock after enqueuing, so a response
                            // whose ads have all already expired ends in onFailure with an empty
                            // message.
                            if (mPool.count() > 0) {
                                // 制約に沿ってプール済 or  広告プール残あり
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure("");
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(String errorMessage) {
                            if (listener != null) {
                                listener.onFailure(errorMessage);
                            }
                        }
                    });
        }
    }

    // リクエストしてキャッシュもしておく
    void loadAd(final PFXNativeManager.PFXPrepareAdListener listener) {

        // Runs only when canPrepareAd allows it. Otherwise canPrepareAd has already reported to
        // the listener, or reported nothing if the listener is null.
        if (canPrepareAd(listener)) {

            PFXAdRequest.requestAd(sContext, this.mTagId,
                    new PFXAdRequest.PFXRequestAdListener() {
                        @Override
                        public void onResponse(ArrayList<PFXAd> infoList, Integer plcmtcnt, ArrayList<Integer> adPositions, Integer interval) {

                            // レスポンスから取得した広告ユニット内の広告掲載情報で上書き

                            mPoolSizeMax = plcmtcnt;

                            for (PFXAd info : infoList) {
                                // Image loading
                                PFXNetworking networking = PFXNetworking.getInstance();
                                ImageLoader imageLoader = networking.getImageLoader(sContext);

                                String iconImageUrl = info.getIconImageUrl();
                                if (PFXURLUtil.isHttpOrHttpsUrl(iconImageUrl)) {
                                    imageLoader.get(iconImageUrl,
                                            new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                }
                                            });
                                }

                                String mainImageUrl = info.getMainImageUrl();
                                if (PFXURLUtil.isHttpOrHttpsUrl(mainImageUrl)) {
                                    imageLoader.get(mainImageUrl,
                                            new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                }
                                            });
                                }

                                String imarkImageUrl = info.getIMarkImageUrl();
                                if (PFXURLUtil.isHttpOrHttpsUrl(imarkImageUrl)) {
                                    imageLoader.get(imarkImageUrl,
                                            new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                }
                                            });
                                }
                                // The ad is enqueued once its image requests have started, not
                                // after they finish, so it can be fetched before its images
                                // arrive.
                                mPool.enqueue(info);

                                if (ArrayUtil.empty(mAdPositions) && !ArrayUtil.empty(adPositions)
                                        || !ArrayUtil.empty(adPositions)
                                        && !adPositions.containsAll(mAdPositions)) {
                                    setAdPositions(adPositions);
                                }

                                if (interval == INTERVAL_INVALID || interval != mInterval) {
                                    setInterval(interval);
                                }
                            }

                            if (mPool.count() > 0) {
                                // 制約に沿ってプール済 or 広告プール残あり
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure("");
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(String errorMessage) {
                            if (listener != null) {
                                listener.onFailure(errorMessage);
                            }
                        }
                    });
        }
    }

    /**
     * Returns false for a null listener even when the pool has stock, which sends the fetch
     * methods down the load path.
     */
    private boolean canFetchAd(PFXNativeManager.PFXFetchAdListener listener) {
        boolean result = false;
        if (listener != null) {
            result = (mPool.count() > 0);
        }
        return result;
    }

    /**
     * Serves one ad from the pool. Otherwise it loads and calls itself again, and onSuccess fires
     * only when the pool has stock. When the placement count is 0, canPrepareAd reports a failure,
     * so the listener gets onErrorResponse.
     */
    public void fetchAd(final PFXNativeManager.PFXFetchAdListener listener) {
        if (canFetchAd(listener)) {
            // dequeue purges expired ads first, so null here means the counted stock expired
            // between the count and the dequeue.
            PFXAd fetchAd = mPool.dequeue();
            if (fetchAd != null) {
                listener.onResponse(fetchAd);
            } else {
                listener.onErrorResponse("error");
            }
        } else {
            // After a successful load the retry passes through canFetchAd again, so it serves from
            // the refilled pool.
            loadAd(new PFXNativeManager.PFXPrepareAdListener() {
                @Override
                public void onSuccess() {
                    fetchAd(listener);
                }

                @Override
                public void onFailure(String errorMessage) {
                    listener.onErrorResponse(errorMessage);
                }
            });
        }
    }

    /**
     * Same as fetchAd, but it refills through loadAdResourcesNoCache, so no images are requested
     * for the new ads.
     */
    public void fetchAdResourcesNoCache(final PFXNativeManager.PFXFetchAdListener listener) {
        if (canFetchAd(listener)) {
            PFXAd fetchAd = mPool.dequeue();
            if (fetchAd != null) {
                listener.onResponse(fetchAd);
            } else {
                listener.onErrorResponse("error");
            }
        } else {
            loadAdResourcesNoCache(new PFXNativeManager.PFXPrepareAdListener() {
                @Override
                public void onSuccess() {
                    fetchAdResourcesNoCache(listener);
                }

                @Override
                public void onFailure(String errorMessage) {
                    listener.onErrorResponse(errorMessage);
                }
            });
        }
    }

    // キャッシュせずに掲載数分の広告をまとめて取得する
    void fetchAdsResourcesNoCache(final PFXNativeManager.PFXFetchAdsListener listener) {
        if (listener != null) {
            if (mPool.count() > 0) {
                // The pool holds ads only after a response, so mPoolSizeMax has been set by then.
                // With 5 pooled and a placement count of 3, three ads come back and two stay
                // pooled; a count of 0 or 1 returns a single ad.
                LinkedList<PFXAd> fetchAdList = mPool.dequeue(this.mPoolSizeMax);
                if (fetchAdList != null && !fetchAdList.isEmpty()) {
                    listener.onResponse(fetchAdList);
                } else {
                    listener.onErrorResponse("error");
                }
            } else {
                loadAdResourcesNoCache(new PFXNativeManager.PFXPrepareAdListener() {
                    @Override
                    public void onSuccess() {
                        fetchAdsResourcesNoCache(listener);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        listener.onErrorResponse(errorMessage);
                    }
                });
            }
        }
    }

    // ネイティブ広告を掲載したdataSourceを作成し返す
    ArrayList<Object> newDataSource(ArrayList src) {
        ArrayList<Object> dst;

        // Returns null, not an empty list, when registerViewResource has not been called. An empty
        // src gives a new empty list.
        if (this.mInflater == null || this.mLayoutId == 0) {
            Log.e("", "事前にregisterViewResourceを実行してください");
            dst = null;
        } else if (ArrayUtil.empty(src)) {
            dst = new ArrayList<>();
        } else {
            ArrayList<Integer> poolAdPositionList = getAdPositions();
            Integer interval = this.getInterval();

            if (ArrayUtil.empty(poolAdPositionList)) {
                // Without stored positions the caller's own list is returned, not a copy.
                dst = src;
            } else {
                int srcSize = src.size();

                // 既に挿入済みの広告アイテムを保持する
                ArrayList<PFXNativeListItem> preInsertedList = new ArrayList<>();
                dst = new ArrayList<>();
                // Existing ad rows are pulled out so the content rows can be re-indexed. They are
                // reused below in the order found, so earlier slots keep earlier items.
                for (int i = 0; i < srcSize; i++) {

                    // getClass is called on each element, so src must hold no null elements.
                    Class cls = src.get(i).getClass();

                    if (isTypePFXNativeListItem(cls)) {
                        // PFXNativeListItemであれば挿入済みの広告として扱う
                        PFXNativeListItem item = (PFXNativeListItem) src.get(i);
                        preInsertedList.add(item);
                    } else {
                        dst.add(src.get(i));
                    }
                }

                Integer adPoolCount = mPool.count();
                // Counts the ad rows that can be shown: unexpired pool ads plus rows already
                // present in src.
                Integer adPoolPlusPreInsertedListCount = adPoolCount + preInsertedList.size();

                if (adPoolPlusPreInsertedListCount > 0) {

                    // 要素数の制限を加える
                    if (poolAdPositionList.size() > adPoolPlusPreInsertedListCount) {
                        List<Integer> rangePositionList = poolAdPositionList.subList(0, adPoolPlusPreInsertedListCount);
                        ArrayList<Integer> events = new ArrayList<>(rangePositionList);
                        poolAdPositionList = events;
                    }

                    int poolAdPositionListSize = poolAdPositionList.size();
                    for (int i = 0; i < poolAdPositionListSize; i++) {
                        // ArrayList::add aIndex 0 aObject "aElement"
                        // inserts "aElement" into the array at index 0 and shifts all
                        // other elements up

                        int idx = poolAdPositionList.get(i);
                        // Positions are indices into dst as it grows, taken in stored order, so
                        // each insertion shifts the rows after it. With 10 content rows and
                        // positions [2,5], the ads land at index 2 and then at index 5 of the
                        // 11-row list. The first position past the end stops the loop, even if
                        // later positions would fit.
                        if (idx < dst.size()) {
                            // 第一引数のidx番目に要素を挿入
                            PFXNativeListItem item;
                            // まず、既に組み込み済みの広告アイテムの再利用を試みる
                            boolean isPreInserted = (preInsertedList.size() > i);

                            // The i-th position reuses the i-th pre-inserted row when one exists;
                            // otherwise a new row is built, which fetches its ad in getView.
                            if (isPreInserted) {
                                item = preInsertedList.get(i);
                            } else {
                                item = new PFXNativeListItem(sContext, this.mTagId, this.mInflater, this.mLayoutId);
                            }
                            dst.add(idx, item);
                        } else {
                            break;
                        }
                    }

                    // poolAdPositionList.size() < この広告の掲載総数かつ、掲載間隔があれば以降実行
                    if (interval != 0 && poolAdPositionList.size() < adPoolPlusPreInsertedListCount) {
                        // Reached only with a non-zero interval and fewer positions than available
                        // ads. Sorting puts the largest position last, and the list's size is
                        // unchanged, so poolAdPositionListSize still indexes its last element.
                        Collections.sort(poolAdPositionList);
                        int willInsertAdCount = countWillInsertAd(dst, poolAdPositionList, adPoolPlusPreInsertedListCount, interval);

                        int lastAdPosition = poolAdPositionList.get(poolAdPositionListSize - 1);

                        // 最後の広告位置から掲載間隔ごとに広告を追加
                        for (int i = 1; i <= willInsertAdCount; i++) {
                            PFXNativeListItem item = new PFXNativeListItem(sContext, this.mTagId, this.mInflater, this.mLayoutId);
                            // Extra rows go every interval past the last position. With a last
                            // position of 5 and an interval of 3, rows go at 8, 11 and so on, for
                            // as many as countWillInsertAd returned. Each index counts the rows
                            // inserted before it.
                            dst.add(lastAdPosition + (interval * i), item);
                        }
                    }
                }
            }
        }
        return dst;
    }

    // ListViewの行に使うレイアウトとLayoutInflaterを登録する
    void registerViewResource(int layoutId, LayoutInflater inflater) {
        // Must be called before newDataSource, which returns null while the inflater is unset or
        // the layout id is 0.
        this.mLayoutId = layoutId;
        this.mInflater = inflater;
    }

    boolean isTypePFXNativeListItem(Class cls) {
        boolean flag = false;
        try {
            // Matches only the exact class loaded by this class's own loader, so an instance of a
            // subclass of PFXNativeListItem is treated as content. A failed lookup yields false.
            String className = "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.PFXNativeListItem";
            // 自分自身を読み込んだクラスローダで取得する
            ClassLoader classLoader = getClass().getClassLoader();
            Class itemClass = classLoader.loadClass(className);

            if (cls == itemClass) {
                flag = true;
            }
        } catch (ClassNotFoundException e) {
            // クラスが見つからなければfalseを返す
        }

        return flag;
    }

    void setAdPositions(ArrayList adPositions) {
        // Persists the positions as well as keeping them in memory. The file and key names are
        // fixed, so every tag id's spot reads and writes the same stored list.
        PFXSharedPreferencesUtil.setArrayList(sContext, adPositions, "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead", "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead.adpositions.key");
        this.mAdPositions = adPositions;
    }

    ArrayList getAdPositions() {
        // Reloads from preferences only when the field is null or empty. A JSON parse failure is
        // printed, and the field is left as it was.
        if (ArrayUtil.empty(this.mAdPositions)) {
            try {
                this.mAdPositions = PFXSharedPreferencesUtil.getArrayList(sContext, "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead", "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead.adpositions.key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.mAdPositions;
    }

    void setInterval(Integer interval) {
        // Uses the same fixed preference file as the positions, so the stored interval is also
        // shared by all tag ids.
        PFXSharedPreferencesUtil.setInteger(sContext, interval, "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead", "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead.interval.key");
        this.mInterval = interval;
    }

    Integer getInterval() {
        // A null or 0 value triggers a reload from preferences, so a stored non-zero value fills
        // in for an unset one.
        if (this.mInterval == null || this.mInterval.intValue() == INTERVAL_INVALID.intValue()) {
            this.mInterval = PFXSharedPreferencesUtil.getInteger(sContext, "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead", "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead.interval.key");
        }
        return this.mInterval;
    }
}
