/*
 * Counts search-grid cells with ads inserted (one every 36 items, plus one more once there are
 * over 18) and an optional recommend-user cell. getItemCount uses the activity type to decide
 * whether that cell is added. notifyItemChange compares the ad-inclusive total with the total it
 * saw last time and notifies only the new positions, split at ad cells, so existing cells are not
 * rebound.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.content.Context;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;

public class SearchGridPictureAdapter extends GridPictureAdapter {

    // 前回通知時の件数（広告込み）
    private int lastItemCounts = 0;

    public SearchGridPictureAdapter(Context context, ListResultV2<PictureDetailResult, ?> list, boolean isAdVisible, boolean isRecommendUserVisible, Lister listener, GridAdViewCreator loader, GridRecommendUserViewCreator recommendUserViewCreator) {
        super(context, list, isAdVisible, isRecommendUserVisible, listener, loader, recommendUserViewCreator);
    }

    /**
     * 渡されたトータル件数から広告表示を加味した件数を算出する
     */
    private int getRealCountWithAd(int original) {
        if(!isAdVisible) {
            return original;
        }

        int result = original;
        // 40 items give 40 + 1 + 1 = 42 cells; 18 items add no ad, and 19 add one.
        result += original / 36; //　アドの表示
        result += (original > 18) ? 1 : 0; // アドの最初の表示の分
        return result;
    }

    @Override
    public int getAdCount() {
        int totalCount = list.getTotalCount();
        if (!isAdVisible) {
            return 0;
        }
        return totalCount / 36 + (totalCount > 18 ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int totalCount = list.getTotalCount();
        if (!isAdVisible && !isRecommendUserVisible) {
            return totalCount;
        }

        int recommendUserCount = 0;
        int adCount = 0;


        // おすすめユーザー表示
        if (isRecommendUserVisible) {
            // いいね一覧表示: 10枚以上で表示
            if (((PrcmContextWrapper) this.context).getActivity() instanceof FavoriteTimelineActivity) {
                if (totalCount > 9) {
                    recommendUserCount = 1;
                }
            }
            // 検索結果表示
            else if (((PrcmContextWrapper) this.context).getActivity() instanceof SearchPicsScrollActivity) {
                if (totalCount > 0) {
                    recommendUserCount = 1;
                }
            }
        }


        if (isAdVisible) {
            // The recommend-user cell counts toward ad spacing: 36 items plus that cell give 37/36
            // + 1 = 2 ads, 39 cells in all.
            adCount = (totalCount + recommendUserCount) / 36 + (totalCount + recommendUserCount > 18 ? 1 : 0);
        }


        return totalCount + recommendUserCount + adCount;
    }

    public synchronized void notifyItemChange(int visibleCount, int totalCount) {

        // Includes ads but not the recommend-user cell.
        int realTotalCount = getRealCountWithAd(totalCount);

        // A full refresh happens on the first call or when nothing is laid out; otherwise only the
        // new range is notified.
        if (visibleCount > 0 && lastItemCounts != 0) {
            int processedLastCount = lastItemCounts;

            final ArrayList<Integer> startPositions = new ArrayList<>();
            final ArrayList<Integer> itemCounts = new ArrayList<>();

            int countCount = realTotalCount - lastItemCounts;//更新する件数を取得

            boolean isUpdateAdList = false;

            // 広告の位置で区切り、範囲ごとに更新を通知する
            for (int i = processedLastCount; i <= realTotalCount; i++) {
                if (startPositions.size() == 0) {
                    startPositions.add(i);
                } else if (isUpdateAdList) {
                    startPositions.add(i);
                    isUpdateAdList = false;
                }

                if (itemCounts.size() <= startPositions.size()) {
                    int viewType = getItemViewType(i);
                    if (viewType == GridType.AD.itemType) {
                        itemCounts.add(i - startPositions.get(startPositions.size() - 1));
                        isUpdateAdList = true;
                    }
                }
            }
            // The last open range gets the whole growth (new total minus the previous total) as
            // its count.
            if (itemCounts.size() == startPositions.size() - 1) {
                itemCounts.add(countCount);
            }

            for (int i = 0; i < startPositions.size(); i++) {
                notifyItemRangeChanged(startPositions.get(i), itemCounts.get(i));
            }

        } else {
            notifyDataSetChanged();
        }

        // Recorded on every call, including full refreshes, so the next call starts from here.
        lastItemCounts = realTotalCount;
    }
}
