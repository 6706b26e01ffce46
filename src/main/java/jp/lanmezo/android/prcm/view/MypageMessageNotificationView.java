package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;

/**
 * The notice at the top of My page when a message from the service has arrived; a tap opens the
 * notification list, where the message is. Hidden until the profile says a message was received.
 */
public class MypageMessageNotificationView extends MypageNoticeView {

    public MypageMessageNotificationView(Context context) {
        this(context, null);
    }

    public MypageMessageNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFFE3F2FD, 0xFF1565C0);
        setText("運営からのメッセージが届いています。お知らせをご確認ください。");
        setOnClickListener(v -> getContext().startActivity(
                new PrcmActivityLauncher(getContext()).showNotificationListActivityIntent()));
    }
}
