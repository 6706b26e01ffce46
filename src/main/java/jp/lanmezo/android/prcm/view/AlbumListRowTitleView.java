/*
 * Limits an album row's title so it shares one line with the follower and picture-count views.
 * After the normal measure, it sums the parent RelativeLayout's padding and the measured widths
 * and horizontal margins of five sibling views. If the title is wider than what remains, it
 * measures again at exactly that width. The view must sit in a RelativeLayout that contains all
 * five sibling ids.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import jp.lanmezo.android.prcm.R;

public class AlbumListRowTitleView extends PrcmMultilineEllipsizeTextView {

    public AlbumListRowTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlbumListRowTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumListRowTitleView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int wAllowW, int hAllowW) {
        super.onMeasure(wAllowW, hAllowW);
        RelativeLayout parent = (RelativeLayout) getParent();
        int w = parent.getMeasuredWidth();
        // If the parent has no width yet, the first measurement is kept.
        if (w <= 0) return;

        int usedWidth = 0;

        usedWidth += parent.getPaddingLeft();
        usedWidth += parent.getPaddingRight();
        //フォロワー数
        View followerCount = parent.findViewById(R.id.follower_count);
        RelativeLayout.LayoutParams followerCountLp = (RelativeLayout.LayoutParams) followerCount.getLayoutParams();
        //フォロワー数ラベル
        View followerCountLabel = parent.findViewById(R.id.follower_count_label);
        RelativeLayout.LayoutParams followerCountLabelLp = (RelativeLayout.LayoutParams) followerCountLabel.getLayoutParams();
        //写真数
        View albumPicsCount = parent.findViewById(R.id.album_pics_count);
        RelativeLayout.LayoutParams albumPicsCountLp = (RelativeLayout.LayoutParams) albumPicsCount.getLayoutParams();
        //写真数の後
        View albumPicsCountAfter = parent.findViewById(R.id.album_pics_count_after);
        RelativeLayout.LayoutParams albumPicsCountAfterLp = (RelativeLayout.LayoutParams) albumPicsCountAfter.getLayoutParams();
        //写真数の前
        View albumPicsCountBefore = parent.findViewById(R.id.album_pics_count_before);
        RelativeLayout.LayoutParams albumPicsCountBeforeLp = (RelativeLayout.LayoutParams) albumPicsCountBefore.getLayoutParams();
        {
            // Each sibling adds its current measured width plus its left and right margins.
            usedWidth += followerCount.getMeasuredWidth();
            usedWidth += followerCountLp.leftMargin;
            usedWidth += followerCountLp.rightMargin;
        }
        {
            usedWidth += followerCountLabel.getMeasuredWidth();
            usedWidth += followerCountLabelLp.leftMargin;
            usedWidth += followerCountLabelLp.rightMargin;
        }
        {
            usedWidth += albumPicsCount.getMeasuredWidth();
            usedWidth += albumPicsCountLp.leftMargin;
            usedWidth += albumPicsCountLp.rightMargin;
        }
        {
            usedWidth += albumPicsCountBefore.getMeasuredWidth();
            usedWidth += albumPicsCountBeforeLp.leftMargin;
            usedWidth += albumPicsCountBeforeLp.rightMargin;
        }
        {
            usedWidth += albumPicsCountAfter.getMeasuredWidth();
            usedWidth += albumPicsCountAfterLp.leftMargin;
            usedWidth += albumPicsCountAfterLp.rightMargin;
        }
        if (getMeasuredWidth() > w - usedWidth) {
            int titleWidth = (int) (w - usedWidth);
            super.onMeasure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), hAllowW);
        }
    }
}
