package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

/**
 * Stands in for a My page tab (posts, talks, my collections) while nobody is signed in: it says the
 * tab needs an account and opens the login and sign-up prompt. The tab it stands in for
 * (setSelectTabType: "post_tab", "talk_tab" or "mycolle_tab") is kept in the arguments; it picks the
 * message and labels the prompt.
 */
public class MypageNonLoginFragment extends PrcmFragment {

    private static final String ARG_KEY_SELECT_TAB_TYPE = "select_tab_type";

    public void setSelectTabType(String selectTabType) {
        setStringArgument(ARG_KEY_SELECT_TAB_TYPE, selectTabType);
    }

    private String getSelectTabType() {
        return getStringArgument(ARG_KEY_SELECT_TAB_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * dip);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setTextColor(getResources().getColor(R.color.v2_font_color));
        message.setText(messageFor(getSelectTabType()));
        layout.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLp.topMargin = (int) (16 * dip);
        Button login = new Button(getContext());
        login.setText("ログイン・新規登録");
        // the same guest prompt as the other My page areas, labelled with the tab
        login.setOnClickListener(v -> startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
                "ログインが必要です", "チュートリアル - マイページ", "mypage_" + getSelectTabType())));
        layout.addView(login, buttonLp);
        return layout;
    }

    private static String messageFor(String selectTabType) {
        if ("talk_tab".equals(selectTabType)) {
            return "ログインすると、参加中のトークや閲覧履歴をここで見られます。";
        } else if ("mycolle_tab".equals(selectTabType)) {
            return "ログインすると、マイコレクションを作ってお気に入りの画像をまとめられます。";
        }
        return "ログインすると、投稿した画像やアルバムをここで見られます。";
    }
}
