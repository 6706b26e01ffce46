package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The notice at the top of My page for users under 18, about filtering services. Hidden until the
 * profile's age calls for it.
 */
public class MypageFilteringServiceNotificationView extends MypageNoticeView {

    public MypageFilteringServiceNotificationView(Context context) {
        this(context, null);
    }

    public MypageFilteringServiceNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFFFFF8E1, 0xFFE65100);
        setText("18歳未満の方は、保護者の方と相談のうえ、フィルタリングサービスをご利用ください。");
    }
}
