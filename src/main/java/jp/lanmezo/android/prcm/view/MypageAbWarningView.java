package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.data.WarningInfoResult;

/**
 * The warning notice at the top of My page for an account that was warned: it shows the warning's
 * message, and a tap opens the warning's page when it has one. It stays hidden until a warning
 * with a message is set.
 */
public class MypageAbWarningView extends MypageNoticeView {

    private WarningInfoResult abWarningInfo;

    public MypageAbWarningView(Context context) {
        this(context, null);
    }

    public MypageAbWarningView(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFFFFEBEE, 0xFFD32F2F);
        setOnClickListener(v -> {
            if (abWarningInfo != null && !TextUtils.isEmpty(abWarningInfo.url)) {
                getContext().startActivity(new PrcmActivityLauncher(getContext())
                        .showSimpleWebBrowseActivityIntent(abWarningInfo.url, abWarningInfo.message));
            }
        });
    }

    public void setAbWarningInfo(WarningInfoResult abWarningInfo) {
        this.abWarningInfo = abWarningInfo;
        if (abWarningInfo != null && !TextUtils.isEmpty(abWarningInfo.message)) {
            setText(abWarningInfo.message);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
