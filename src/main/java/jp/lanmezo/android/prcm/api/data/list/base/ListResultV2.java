/*
 * Keeps a paged list of API results chained by since ids, fetches pages on demand, and runs one
 * request at a time. A load call moves an id to the front of requestSinceIdQueue.
 * loadBySinceIdQueue starts the first id that is not loaded or pending, and marks it in
 * isApiRequesting, which is 0 when idle. startTask runs request.load on the API channel.
 * onTaskPostExecute parses the reply into pendingResults, and commitDataUpdate merges those into
 * results unless pendingDataUpdate holds them, then notifies listeners.
 */
package jp.lanmezo.android.prcm.api.data.list.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.HasIdDataResultInterface;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.WeakList;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * APIのListを取得・分割保持し、アクセスするためのデータ
 *
 * クリアされるまでに保存したAPIを解析して格納している
 *
 * ⚠データ保存が保存した順番である事を自主的に保証しなければならない。
 */
abstract public class ListResultV2<ObjectType extends HasIdDataResultInterface, RequestType extends ListRequestV2<? extends SinceListResultInterface<ObjectType>>> implements Parcelable, ApiResultCache.ApiResultCacheable {

    /** 実際に結果をハンドルするために所有する複合させるデータ型 */
    protected OnceResultList results = new OnceResultList();

    /** async解析した結果が、最終格納場所に追加される前に一時格納するデータ */
    protected ArrayList<OnceResult> pendingResults = new ArrayList<OnceResult>();

    /**
     * 非同期でAPIの取得を試みている最中の since_id。
     * 非同期でない場合は 0
     */
    public int isApiRequesting = 0;

    /** APIの結果を受け取った時刻 */
    long apiResultTimeMillis = 0;

    /** 自動ロードの対象かどうか（最下部付近で自動的に読み込むかどうか） */
    private boolean AutoLoadMode = false;

    /** データを一度にまとめて更新させるためのフラグ */
    private boolean isPendingDataUpdate  = false;

    /** 最新データを優先して取得させるための順番 */
    private LinkedList<Integer> requestSinceIdQueue = new LinkedList<Integer>();

    /** listener */
    private WeakList<Listener> requestListeners = new WeakList<Listener>();

    /** APIへの問い合わせ内容 */
    private RequestType request;

    /** コンストラクタ。リクエストが必須 */
    public ListResultV2(RequestType request) {
        this.request = request;
    }

    /**
     * API呼び出し
     */
    private boolean loadBySinceIdQueue() {
        // Runs only while idle. The first id that starts a request sets isApiRequesting and ends
        // the loop, so the ids behind it wait for a later call.
        while (isApiRequesting == 0 && !requestSinceIdQueue.isEmpty()) {
            int sinceId = requestSinceIdQueue.poll();
            OnceResult once = results.getBySinceId(sinceId);
            // An id whose page already holds real data is dropped, but a virtual placeholder page
            // is still fetched.
            if (once != null && !once.isVirtual())
                continue;

            boolean pending = false;
            synchronized (pendingResults) {
                for (OnceResult or : pendingResults) {
                    // Ids that are parsed but not yet merged by commitDataUpdate are also skipped,
                    // so they are not requested twice.
                    if (or != null && or.getSinceId() == sinceId)
                        pending = true;
                }
            }
            if (pending)
                continue;

            isApiRequesting = sinceId;

            Log.d("startTask: " + Integer.toString(sinceId));
            startTask(sinceId);
        }

        // True whenever a request is in flight, whether it started in this call or earlier.
        return isApiRequesting != 0;
    }

    public void addRequestListener(Listener l) {
        if (!requestListeners.contains(l))
            requestListeners.add(l);
    }

    /**
     * 実データを保持しているページ数
     */
    public int cachePagesCount() {
        // Virtual placeholder pages hold no loaded objects, so only pages with real data are
        // counted.
        int i = 0;
        for (OnceResult once : results) {
            if (once.isVirtual())
                continue;
            ++i;
        }
        return i;
    }

    /**
     * データ自体をクリアする
     */
    public void clear() {
        // Only the stored pages are cleared. Queued ids, pending results and the in-flight marker
        // stay as they are.
        results.clear();
    }

    /**
     * 保留していたデータを反映する
     */
    public final synchronized void commitDataUpdate() {
        // With nothing pending, the hold is released without notifying listeners.
        if (pendingResults.isEmpty()) {
            isPendingDataUpdate = false;
            return;
        }

        // Holding the pendingResults lock stops a worker task from adding a page between the merge
        // and the clear below.
        synchronized (pendingResults) {
            synchronized (results) {
                results.addAll(pendingResults);

                // 読み込み待ちがなく、キャッシュが多すぎる場合は一部削除しておく
                if (requestSinceIdQueue.size() == 0) {
                    // Trims only when no loads are waiting and at least 10 * 4 = 40 real pages are
                    // held. The since ids of the pages just merged are passed to reduceData.
                    if (cachePagesCount() >= CACHE_PAGE_SIZE * CACHE_OVER_SIZE) {
                        ArrayList<Integer> sinceIds = new ArrayList<Integer>();
                        for (OnceResult once : pendingResults)
                            sinceIds.add(once.getSinceId());
                        results.reduceData(sinceIds);
                    }
                }

                // Cleared while still locked, so each parsed page is merged once.
                pendingResults.clear();
            }
        }

        isPendingDataUpdate = false;
        onListChanged();
    }

    /** sinceID に関するコンテンツが含まれるかどうかを返す */
    public boolean containsSinceId(int sinceId) {
        return results.containsSinceId(sinceId);
    }

    @Override
    public int getApiResultCacheKey() {
        // The request's hash is the key, so two equal requests share one cache entry.
        return getRequest().hashCode();
    }

    @Override
    public int getApiResultCacheKeyHashCode() {
        // Adds the object count so the value changes as pages load. For example, a request hash of
        // 1000 with 30 objects gives 1030.
        return getRequest().hashCode() +  results.objectsCount();
    }

    @Override
    public long getApiResultTimeMillis() {
        return apiResultTimeMillis;
    }

    /**
     * リストからIndex指定で返すための関数
     * 現時点（since_id的に）ロードされていなければnullが取得される。
     */
    public ObjectType getAt(int index) {
        // If the index is past the loaded objects and more data exists, this asks for the page
        // after the last one and returns null. For example, with 20 objects loaded, index 25
        // triggers loadNextBySinceId.
        if (index >= localSize() && !results.hasAllData) {
            //results[since] が存在しなければ、読み込む
            loadNextBySinceId();

            return null;
        }

        // Maps the flat index to a page's since id plus an index inside that page.
        OnceResultList.Position pair = results.findPosition(index);
        if (pair == null)
            return null;

        OnceResult d = results.getBySinceId(pair.sinceId);

        if (d.isVirtual()) { // 内部で保持はしているが、実データが反映仕切れていないもの
            // In auto-load mode, reaching a placeholder requests that page. Otherwise the page
            // stays unloaded until something asks for it.
            if (AutoLoadMode)
                loadBySinceId(d.getSinceId());
            return null;
        }

        return (ObjectType)d.get(pair.index);
    }

    /**
     * 現在保有する最初のlistに含まれる要素のsinceIdを取得する
     *
     * @return リストがない場合 -1
     */
    public int getFirstSinceId() {
        return results.isEmpty() ? -1 : results.getFirst().getSinceId();
    }

    /**
     * 現在保有する最後のlistに含まれる要素のsinceIdを取得する
     *
     * @return リストがない場合 -1
     */
    public int getLastSinceId() {
        return results.isEmpty() ? -1 : results.getLast().getSinceId();
    }

    public List<ObjectType> getListBySinceId(int sinceId) {
        OnceResult by_since_id = results.getBySinceId(sinceId);
        // Returns null both for a missing page and for a placeholder page.
        return (by_since_id != null && !by_since_id.isVirtual()) ? (List<ObjectType>) by_since_id.getObjects() : null;
    }

    public Listener getListenerCaller() {
        return listenerCaller;
    }

    /**
     * sinceIdが指す列と、連結している次の列のsinceIdを返す
     */
    public final int getNextSinceId(int nowSinceId) {
        OnceResult now = results.getBySinceId(nowSinceId);
        if (now == null)
            return -1;
        return now.getNextSinceId();
    }

    public RequestType getRequest() {
        return request;
    }


    /**
     * 指定されたindex なデータを保存している (OnceResult#since_id)値を返す。
     */
    public int getSinceIdAt(int idx) {
        int i = 0;

        for (OnceResult once : results) {
            // Adds up page sizes as it walks the pages. With two pages of 20, idx 25 is past the
            // first (0+20) and falls in the second (20+20 > 25). An idx beyond every page gives 0.
            if (i + once.size() > idx)
                return once.getSinceId();

            i += once.size();
        }
        return 0;
    }

    /**
     * @return API上のアイテムの総数
     */
    public int getTotalCount() {
        // Set from the API total when a response is handled on the Handler thread.
        return results.totalCount;
    }

    /**
     * 初期読み込み
     *
     * @return 追加の読み込みが発生したか
     */
    public boolean initialLoad() {
        return initialLoad(false);
    }

    public boolean isApiRequesting() {
        return isApiRequesting != 0;
    }

    public boolean isAutoLoadMode() {
        return AutoLoadMode;
    }

    public boolean isEmpty() {
        return localSize() == 0;
    }

    public boolean isHasAllData() {
        return results.hasAllData;
    }

    /**
     * @return 更新を保留中かどうか
     */
    public boolean isPendingDataUpdate() {
        return isPendingDataUpdate;
    }

    /**
     * 指定した since_id のリストを読み込む。
     */
    public boolean loadBySinceId(int virtualNowSinceId) {
        if (virtualNowSinceId == 0)
            return false;   // 無効な since_id

        if (isApiRequesting == virtualNowSinceId)
            return false;   // ロード中

        // Removing first keeps each id in the queue only once, and the cast selects remove(Object)
        // rather than remove(int index). Putting the id at the front makes the most recently
        // requested page load next.
        requestSinceIdQueue.remove((Object)virtualNowSinceId);
        requestSinceIdQueue.addFirst(virtualNowSinceId);

        return loadBySinceIdQueue();
    }

    /**
     * 最後のリストに続く分（NextResult#since_id）を読み込む。
     */
    public boolean loadNextBySinceId() {
        final int lastSinceId = getLastSinceId();
        // With an empty list, getLastSinceId returns -1. If no page is stored under -1,
        // getNextSinceId also returns -1, and that becomes the first since id requested.
        if (results.hasAllData)
            return false;

        return loadBySinceId(getNextSinceId(lastSinceId));
    }

    /**
     * 現在のクライアント側に配備済みのコンテンツ数
     */
    public int localSize() {
        return results.objectsCount();
    }

    /** リスナーにリストの変更を通知する */
    public void onListChanged() {
        listenerCaller.onListChanged();
    }

    /** API実行中に例外が発生したとき */
    public void onTaskError(final Throwable e) {
        // With no listeners registered, the error is only logged.
        if (requestListeners.size() > 0)
            listenerCaller.onRequestError(e);
        else
            Log.printStackTrace(e);

        // Clears the in-flight marker but does not start the next queued id; that waits for the
        // next loadBySinceId call or a successful response.
        isApiRequesting = 0;
    }

    public void onTaskErrorAuthorizationRequired(final AuthorizationRequiredException ex) {
        if (requestListeners.size() > 0)
            listenerCaller.onRequestAuthorizationRequiredError(ex);
        else
            Log.printStackTrace(ex);

        isApiRequesting = 0;
    }

    /** API結果を別スレッドで保留データに積み、メインスレッドで反映する */
    public void onTaskPostExecute(final SinceListResultInterface<ObjectType> apiResult) {
        apiResultTimeMillis = System.currentTimeMillis();
        final Handler handler = new Handler();
        final List objects = apiResult.getObjects();
        final int total = apiResult.getTotal();
        // Must be read here, before isApiRequesting is reset to 0 below.
        final int sinceId = isApiRequesting;
        final int nextSinceId = apiResult.getSince();

        ChannelTask<Void> task = new ChannelTask<Void>() {
            @Override
            public String getKey() {
                return String.format("%s.%d", ListResultV2.this.getClass().getName(), sinceId);
            }

            @Override
            public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                Log.df("%s.onTaskPostExecute: %d -> %s", ListResultV2.this.getClass().getName(), sinceId, nextSinceId);
                // A null object list stores and posts nothing, so onRequestSuccess is not called
                // for it.
                if (objects == null)
                    return null;

                if (objects.size() > 0) {
                    // A non-empty page whose next id is 0 or less is the last page. A next id
                    // equal to the requested id is rejected as malformed, and the task fails.
                    if (nextSinceId <= 0) {
                        ListResultV2.this.results.hasAllData = true;
                    } else if (nextSinceId == sinceId) {
                        throw new RuntimeException(new ApiIllegalMessageFormatException("since_id is same with url parameter"));
                    }
                    synchronized (ListResultV2.this.pendingResults) {
                        // Example: requesting 40 and getting 20 objects with next 60 stores
                        // OnceResult(40, objects, 60), and 60 becomes the id of the following
                        // page.
                        ListResultV2.this.pendingResults.add(new OnceResult(sinceId, objects, nextSinceId));
                    }
                } else if (nextSinceId > 1 && nextSinceId != sinceId) {
                    // An empty page that still points to a different next id above 1 is kept, so
                    // the chain can continue past it.
                    synchronized (ListResultV2.this.pendingResults) {
                        ListResultV2.this.pendingResults.add(new OnceResult(sinceId, objects, nextSinceId));
                    }
                } else {
                    // Any other empty reply, with a next id of 1 or less or equal to the requested
                    // id, ends the list and refreshes the total.
                    ListResultV2.this.results.hasAllData = true;
                    handler.post(new Runnable() {
                        public void run() {
                            ListResultV2.this.results.totalCount = total;
                            ListResultV2.this.listenerCaller.onListChanged();
                        }
                    });
                }

                // Posted back to the Handler's thread. The merge is skipped while
                // pendingDataUpdate holds updates, but the total and onRequestSuccess still go
                // through.
                handler.post(new Runnable() {
                    public void run() {
                        if (!ListResultV2.this.isPendingDataUpdate)
                            ListResultV2.this.commitDataUpdate();
                        ListResultV2.this.results.totalCount = total;
                        ListResultV2.this.listenerCaller.onRequestSuccess(apiResult);
                    }
                });
                return null;
            }
        };

        // Parsing runs on the shared channel, so the marker is cleared and the next queued id can
        // start before this page is merged. The pendingResults check in loadBySinceIdQueue covers
        // pages that are parsed but not yet merged.
        Channel.getInstance().putRequest(task, Channel.Priority.HIGH);
        isApiRequesting = 0;
        listenerCaller.onRequestFinish();
        loadBySinceIdQueue();
    }

    public void onTaskPreExecute() {
        listenerCaller.onRequestStart();
    }

    public final void pendingDataUpdate() {
        // While this is set, replies stay in pendingResults until commitDataUpdate is called,
        // which merges them and clears the flag.
        isPendingDataUpdate = true;
    }

    public boolean removeRequestListener(Listener l) {
        return requestListeners.remove(l);
    }

    public void setAutoLoadMode(boolean autoLoadMode) {
        AutoLoadMode = autoLoadMode;
    }

    /**
     * API実行
     */
    public final void startTask(final int sinceId) {
        // Bound to the calling thread's Looper. Every callback below is posted back to that
        // thread.
        final Handler handler = new Handler();

        ApiChannelTask<SinceListResultInterface<ObjectType>> ep = new ApiChannelTask<SinceListResultInterface<ObjectType>>() {
            public String getKey() {
                return String.format("%s.ApiChannelTask.%d", ListResultV2.this.getClass().getName(), sinceId);
            }

            public boolean beforeExecute() throws Channel.RetryTaskDelayedSignal {
                handler.post(new Runnable() {
                    public void run() {
                        onTaskPreExecute();
                    }
                });
                return super.beforeExecute();
            }

            @Override
            public void onAuthorizationRequired(final AuthorizationRequiredException ex) {
                handler.post(new Runnable() {
                    public void run() {
                        onTaskErrorAuthorizationRequired(ex);
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskError(e);
                    }
                });
            }

            public SinceListResultInterface<ObjectType> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                // Runs on the API channel, where request.load fetches the page for this since id.
                return request.load(sinceId);
            }

            public void onFinish(final SinceListResultInterface<ObjectType> result) throws Channel.RetryTaskDelayedSignal {
                handler.post(new Runnable() {
                    public void run() {
                        onTaskPostExecute(result);
                    }
                });
            }
        };

        // Fetches queue at low priority, while response parsing in onTaskPostExecute is queued at
        // high priority on the general channel.
        Channel.getApiRequestChannel().putRequest(ep, Channel.Priority.LOW);
    }

    //////////////////////////////////////////////////////////////////
    //// Constants

    /** キャッシュするページ数の目安 */
    final static int CACHE_PAGE_SIZE = 10;

    /** CACHE_PAGE_SIZE に対する倍率。キャッシュのページ数がこれを超えた場合に一部を削除する */
    private static final float CACHE_OVER_SIZE = 4.0f;

    //////////////////////////////////////////////////////////////////
    //// Callbacks

    public interface Listener extends EventListener {
        public void onRequestSuccess(SinceListResultInterface<?> res);
        public void onRequestAuthorizationRequiredError(AuthorizationRequiredException ex);
        public void onRequestError(Throwable e);
        public void onRequestStart();
        public void onRequestFinish();
        public void onListChanged();
    }

    private Listener listenerCaller = new Listener() {
        public void onListChanged() {
            // List changes are posted to the main Looper once per listener. The other callbacks
            // run directly on the calling thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            for (final Listener l : requestListeners) {
                // Null entries are skipped.
                if (l == null)
                    continue;
                mHandler.post(new Runnable() {
                    public void run() {
                        l.onListChanged();
                    }
                });
            }
        }

        public void onRequestAuthorizationRequiredError(AuthorizationRequiredException ex) {
            for (Listener l : requestListeners) {
                if (l != null)
                    l.onRequestAuthorizationRequiredError(ex);
            }
        }

        public void onRequestError(Throwable e) {
            for (Listener l : requestListeners) {
                if (l != null)
                    l.onRequestError(e);
            }
        }

        public void onRequestFinish() {
            for (Listener l : requestListeners) {
                if (l != null)
                    l.onRequestFinish();
            }
        }

        public void onRequestStart() {
            for (Listener l : requestListeners) {
                if (l != null)
                    l.onRequestStart();
            }
        }

        @SuppressWarnings("unchecked")
        public void onRequestSuccess(SinceListResultInterface<?> res) {
            for (Listener l : requestListeners) {
                if (l != null)
                    l.onRequestSuccess((SinceListResultInterface<?>)res);
            }
        }
    };

    //////////////////////////////////////////////////////////////////
    //// Parcelable

    public void writeRequestToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getRequest(), flags);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // 保留データをparcelに登録
        commitDataUpdate();

        // The Parcel constructor reads in this same order: request, page list, auto-load flag. The
        // queue, pending pages, listeners, in-flight marker and result time are not written, so a
        // restored object starts with them empty or 0.
        dest.writeParcelable(request, flags);
        dest.writeParcelable(results, flags);
        dest.writeInt(AutoLoadMode ? 1 : 0);
    }

    public ListResultV2(Parcel in) {
        // Field initializers run first, so the pages read here replace the empty list created at
        // declaration.
        request = in.readParcelable(ListRequestV2.class.getClassLoader());

        results = in.readParcelable(OnceResultList.class.getClassLoader());
        AutoLoadMode = in.readInt() == 1 ? true : false;
    }

    public boolean initialLoad(RequestType request_) {
        // Replaces the query, then clears and reloads from the start.
        request = request_;

        // 読み込み
        return initialLoad(true);
    }

    public boolean initialLoad(boolean withClear) {
        if (withClear)
            clear();

        // Returns true whenever the list is empty, even if hasAllData or an in-flight request
        // means no new request started.
        if (results.isEmpty()) {
            loadNextBySinceId();
            return true;
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////

    @Override
    public boolean isApiResultCacheable() {
        // Every list result reports itself as cacheable.
        return true;
    }

}
