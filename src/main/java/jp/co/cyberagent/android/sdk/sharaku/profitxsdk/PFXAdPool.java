/*
 * Holds a first-in-first-out queue of fetched ads for one tag, with every access except
 * expiredQueue locked on mQueue itself. Expired ads are purged only when dequeuing. dequeue() is
 * dequeue(1) unwrapped to a single ad or null, and count() reports unexpired stock without
 * removing anything.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

class PFXAdPool {

    Context mContext;
    String mTagId;
    private LinkedList<PFXAd> mQueue;

    PFXAdPool(Context context, String tagId) {
        this.mContext = context;
        this.mTagId = tagId;
        this.mQueue = new LinkedList<>();
    }

    void enqueue(PFXAd info) {
        synchronized (mQueue) {
            mQueue.add(info);
        }
    }

    PFXAd dequeue() {
        synchronized (mQueue) {
            LinkedList<PFXAd> poolAdList = dequeue(1);
            PFXAd info = null;

            if (poolAdList != null && !poolAdList.isEmpty()) {
                info = poolAdList.getFirst();
            }

            return info;
        }
    }

    /**
     * Purges expired ads, then takes from the head. With plcmtcnt above 1 it takes min(size,
     * plcmtcnt): 5 queued and plcmtcnt 3 returns the first 3 and leaves 2. Any other value, 0
     * included, takes one ad. plcmtcnt is unboxed, so it must not be null. An empty pool gives an
     * empty list, never null.
     */
    LinkedList<PFXAd> dequeue(Integer plcmtcnt) {
        synchronized (mQueue) {

            LinkedList<PFXAd> expiredQueue = expiredQueue(mQueue);
            if (expiredQueue != null) {
                for (PFXAd info: expiredQueue) {
                    mQueue.remove(info);
                }
            }

            LinkedList<PFXAd> queue;

            if (mQueue.size() <= 0) {
                // キューの在庫がなければ空queueをreturn
                return new LinkedList<>();
            }

            int queueCount = mQueue.size();

            if (1 < plcmtcnt) { // 広告ユニット内の広告掲載数が2件以上
                int willRemoveAdCount;
                if (queueCount < plcmtcnt) {
                    willRemoveAdCount = queueCount;
                } else {
                    willRemoveAdCount = plcmtcnt;
                }
                // mQueueのfirstよりwillRemoveAdCount分のPFXAd配列を取得
                PFXAd[] copyAdArray = mQueue.toArray(new PFXAd[0]);
                List<PFXAd> copyAdList = Arrays.asList(Arrays.copyOfRange(copyAdArray, 0, willRemoveAdCount));
                // 何もデータがなければmQueueから削除する必要なし
                queue = new LinkedList<>(copyAdList);
                if (queue.isEmpty()) {
                    queue = new LinkedList<>();
                } else {
                    // removeAll drops every queued element equal to one of the taken ads, not just
                    // the first matching copy.
                    mQueue.removeAll(queue);
                }
            } else { // 広告ユニット内の広告掲載数が1件以下
                // return removeFirst of poolQueue
                PFXAd info = mQueue.getFirst();
                if (info != null) {
                    mQueue.removeFirst();
                    queue = new LinkedList<>();
                    queue.add(info);
                } else {
                    queue = new LinkedList<>();
                }
            }
            return queue;
        }
    }

    // キューから有効期限が切れているPFXAdをリストでreturn
    LinkedList<PFXAd> expiredQueue(LinkedList<PFXAd> srcQueue) {
        LinkedList<PFXAd> expiredQueue = new LinkedList<>();
        long nowTimeMillis = System.currentTimeMillis();
        for (PFXAd info: srcQueue) {
            if (info.getExpireTimeMillis() <= nowTimeMillis) {
                expiredQueue.add(info);
            }
        }
        return expiredQueue;
    }

    int count() {
        synchronized (mQueue) {
            int expireCount = expiredQueue(mQueue).size();
            // Expired ads are subtracted here but stay queued until the next dequeue purges them.
            int count = mQueue.size() - expireCount;
            return count;
        }
    }
}
