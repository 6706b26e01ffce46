/*
 * Title bar icon that opens talk creation. A click sends a logged-out user to a registration
 * guidance screen. A logged-in user goes to the talk creation screen with the keyword from
 * setKeyword, and the click is then logged to Firebase and to analytics. Each constructor builds a
 * context wrapper for the login check and a launcher for both intents, using the view's context.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class TalkCreateTitlebarIconView extends TitlebarIconView {

    private PrcmActivityLauncher launcher;
    private PrcmContextWrapper prcmContext;
    /**
     * Stays null until setKeyword is called. Whatever value it holds at click time is passed to
     * the talk creation intent.
     */
    private String keyword = null;

    public TalkCreateTitlebarIconView(Context context) {
        super(context);

        setClickable(true);

        prcmContext = new PrcmContextWrapper(getContext());
        launcher = new PrcmActivityLauncher(getContext());
    }

    public TalkCreateTitlebarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        prcmContext = new PrcmContextWrapper(getContext());
        launcher = new PrcmActivityLauncher(getContext());
    }

    @Override
    public void initializeView() {
        super.initializeView();
        setId(R.id.titlebar_talk_create_btn);
    }

    @Override
    public PrcmStateImageButton initializeIconStateImagebutton() {
        PrcmStateImageButton imageBtn = super.initializeIconStateImagebutton();
        imageBtn.setId(R.id.titlebar_talk_create_btn_image);
        imageBtn.setNotDoneImageResource(R.drawable.ic_talk_make);
        imageBtn.setDoneImageResource(R.drawable.ic_talk_make);
        return imageBtn;
    }

    @Override
    public boolean performClick() {
        if (!prcmContext.isLoggedIn()) {
            Intent intent = launcher.showTutorialRegisterGuidanceActivityIntent("トークを作成してみよう！", "チュートリアル - トークトップ", "talk_create");
            getContext().startActivity(intent);
            // The transition animation is overridden only when the context is an Activity. Other
            // contexts start the screen with the default animation.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).overridePendingTransition(R.anim.fadein, R.anim.fixed);
            }
        } else {
            // すでにログインしている場合。
            Intent intent = launcher.showTalkCreateActivityIntent(keyword);
            getContext().startActivity(intent);
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }

            String label = "";
            String action = "talk_click_talk_create";

            // Example: a click inside SearchPicsScrollActivity logs
            // "talk_click_talk_create_talk_list_icon" to Firebase with the analytics label
            // "talk_list_icon". Anywhere else it logs "talk_click_talk_create" with an empty
            // label. The analytics category and action stay "talk" and "click_talk_create" in both
            // cases.
            if (getContext() instanceof SearchPicsScrollActivity) {
                label = "talk_list_icon";
                action = "talk_click_talk_create_talk_list_icon";
            }
            FirebaseUtils.logEvent(getContext(), action);
            AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "talk", "click_talk_create", label, null);
        }

        // Returns true without calling super.performClick, so an OnClickListener set on this view
        // is never invoked on either branch.
        return true;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
