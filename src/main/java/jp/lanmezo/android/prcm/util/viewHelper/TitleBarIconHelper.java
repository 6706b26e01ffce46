/*
 * Places icon views on the right side of a title bar inside a RelativeLayout. Each new icon is
 * chained to the left of the one added before it, and the icon ids are kept in a caller-supplied
 * ArrayIntList. The list order drives the layout: index 0 is aligned to the parent's right edge,
 * and each later id is LEFT_OF its predecessor. Adding and removing both go through detachIconId,
 * which rewrites a neighbour's rule so the chain stays unbroken.
 */
package jp.lanmezo.android.prcm.util.viewHelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.apache.commons.collections.primitives.ArrayIntList;

public class TitleBarIconHelper {
    /**
     * Shared with the caller; it holds the ids in the order they were added, rightmost first.
     */
    private final ArrayIntList titlebarRightIconIds;

    public TitleBarIconHelper(ArrayIntList titlebarRightIconIds) {
        this.titlebarRightIconIds = titlebarRightIconIds;
    }
    
    /**
     * タイトルバーの右側にアイコンを追加します。
     * @param targetView 追加したいView
     */
    public void addTitlebarIconRight(View targetView, ViewGroup layout, View mainHeaderView) {
        if (targetView.getId() == View.NO_ID) {
            throw new IllegalStateException("view must has own id");
        }

        // A view that is already placed somewhere is unhooked first, so its id isn't listed twice
        // and the icon to its left is re-anchored.
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (parent != null) {
            parent.removeView(targetView);
            detachIconId(targetView.getId(), parent);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //追加するビューのViewGroup上でのz順index
        int adjustTargetIndex = -1;

        if (titlebarRightIconIds.size() == 0) {
            //まだアイコンを追加していない場合
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            //メインヘッダより前面のレイヤーに配置
            adjustTargetIndex = layout.indexOfChild(mainHeaderView);
        } else {
            //すでにアイコンを追加している場合
            //一番右に追加されているViewの左側に追加
            params.addRule(RelativeLayout.LEFT_OF, titlebarRightIconIds.get(titlebarRightIconIds.size() - 1));
            //一番右に追加されているViewと同じZ順レイヤーに配置
            for (int i = titlebarRightIconIds.size() - 1; i >= 0; i--) {
                // Scans from the newest icon backwards and takes the z index of the first one
                // still found in the layout.
                View view = layout.findViewById(titlebarRightIconIds.get(i));
                if (view != null) {
                    adjustTargetIndex = layout.indexOfChild(view);
                    if (adjustTargetIndex >= 0) {
                        break;
                    }
                }
            }
        }

        //縦位置をタイトルバーと合わせます。
        params.addRule(RelativeLayout.ALIGN_TOP, mainHeaderView.getId());
        // If the anchor sits at child index 3, the new icon is inserted at index 4, just above it.
        // An index of -1 means no anchor was found, and an exception is thrown.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, mainHeaderView.getId());

        //layoutから位置を特定できなかったら落とします。
        if (adjustTargetIndex < 0) throw new IllegalStateException("Frame main header view was not found.");

        //追加するViewを基準のViewより前面のZ順レイヤーにするためにインデックスを一つ加算します。
        ++adjustTargetIndex;

        //レイアウトにセットします。
        layout.addView(targetView, adjustTargetIndex, params);

        // Appended last so that the next icon anchors to its left.
        titlebarRightIconIds.add(targetView.getId());
    }

    /**
     * タイトルバーからアイコンを取り除きます。
     */
    public void removeTitlebarIcon(View targetView, ViewGroup layout) {
        if (targetView.getId() == View.NO_ID) {
            throw new IllegalStateException("view must has own id");
        }

        int resId = targetView.getId();
        if (layout.findViewById(resId) == null) {
            throw new IllegalStateException("view is not added to layout");
        }

        // Both checks run before the list changes, so a failed removal leaves the list and the
        // layout untouched.
        if(!titlebarRightIconIds.contains(resId)){
            //タイトルバーアイコンリストに自身が見つからなかった場合
            throw new IllegalStateException("view is not added to layout");
        }
        //自身の吸着リストを更新
        detachIconId(resId, layout);

        //自分をタイトルバーから取り外す。
        layout.removeView(targetView);
    }

    /**
     * Drops the id from the list and anchors the icon that was placed left of it to its right neighbour.
     */
    private void detachIconId(int resId, ViewGroup layout) {
        // Example: with [A, B, C], removing B leaves [A, C] and sets C LEFT_OF A. Removing A
        // leaves [B, C] and makes B parent-right aligned. Removing C needs no re-anchoring.
        int index = titlebarRightIconIds.indexOf(resId);
        if (index < 0) return;
        titlebarRightIconIds.removeElementAt(index);
        if (index >= titlebarRightIconIds.size()) return;
        View next = layout.findViewById(titlebarRightIconIds.get(index));
        if (next == null || !(next.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) next.getLayoutParams();
        if (index == 0) {
            // A subject of 0 clears the old LEFT_OF rule before the parent-right rule is applied.
            p.addRule(RelativeLayout.LEFT_OF, 0);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            p.addRule(RelativeLayout.LEFT_OF, titlebarRightIconIds.get(index - 1));
        }
        next.setLayoutParams(p);
    }

}
