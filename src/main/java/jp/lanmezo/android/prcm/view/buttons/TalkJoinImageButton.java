/*
 * Image button that joins the talk currently shown by its host activity. A click logs analytics
 * and rejects talks whose owner is flagged as blocked. If the button is not in progress and is in
 * the not-done state, it queues a high-priority ApiChannelTask that calls TalkApi.join. The task's
 * callbacks move the button into progress and back to not-done, and show errors or the
 * registration guidance. On success they toast the talk title and then either call the
 * post-execute listener or post a TalkJoinButtonClickedEvent on the default EventBus.
 */
package jp.lanmezo.android.prcm.view.buttons;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TalkContentActivity;
import jp.lanmezo.android.prcm.activity.TalkDetailActivity;
import jp.lanmezo.android.prcm.activity.TalkDetailModalActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkJoinImageButton extends PrcmStateImageButton {

    private PrcmTalkActivityInterface activity;
    private PrcmActivityLauncher launcher;
    /**
     * Called after a successful join in place of the EventBus event. While it is null, the event
     * is posted instead.
     */
    private View.OnClickListener onPostExecuteClickListener = null;

    public TalkJoinImageButton(Context context) {
        super(context);
        initialize();
    }

    public TalkJoinImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TalkJoinImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Outside the layout editor, the host must implement PrcmTalkActivityInterface or inflation
     * throws. The button always starts in the not-done state.
     */
    private void initialize() {
        if (!isInEditMode()) {
            if (!(getContext() instanceof PrcmTalkActivityInterface)) {
                throw new IllegalStateException();
            }
            activity = (PrcmTalkActivityInterface) getContext();
        }
        launcher = new PrcmActivityLauncher(getContext());

        setStateNotDone();
    }

    @Override
    public boolean performClick() {
        // Example: in TalkDetailActivity the name is "click_talk_detail_join", so Firebase logs
        // "talk_click_talk_detail_join". A host of none of the three types gives an empty name,
        // and Firebase then logs "talk_".
        String talkDetailEventName;
        if (activity instanceof TalkDetailActivity) {
            talkDetailEventName = "click_talk_detail_join";
        } else if (activity instanceof TalkContentActivity) {
            talkDetailEventName = "click_talk_content_join";
        } else if (activity instanceof TalkDetailModalActivity) {
            talkDetailEventName = "click_summary_talk_join";
        } else {
            talkDetailEventName = "";
        }
        FirebaseUtils.logEvent(getContext(), "talk_".concat(talkDetailEventName));
        AnalyticsUtils.getInstance(getContext()).trackEvent(activity, "talk", talkDetailEventName, null, null);

        TalkDetailResult talk;
        try {
            talk = activity.getCurrentTalk();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            // Without a current talk no join is attempted, but normal click handling still runs.
            return super.performClick();
        }

        // A failure while reading the owner or its flags is only logged, and the join goes ahead.
        // Only an owner flagged as blocked stops it, and that path returns true without calling
        // super.performClick.
        try {
            ProfileApiResult owner = talk.getProfile();
            if (owner != null) {
                ProfileApiResult.Flags flags = owner.getFlags();
                if (flags != null && flags.isBlocked()) {
                    activity.showAlertDialog("このトークに参加できませんでした。");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // Because of the progress check, repeated taps cannot queue a second join while one is
        // pending.
        if (!isStateProgress() && isStateNotDone()) {
            // new Handler() binds to the looper of the calling thread, which for a click is the UI
            // thread.
            Handler handler = new Handler();
            ApiChannelTask<Long> api = new ApiChannelTask<Long>(handler) {

                @Override
                public void onException(Exception e) {
                    // Every failure path resets the button to not-done so the user can tap again.
                    setStateNotDone();
                    activity.showErrorAlertDialog(e);
                }

                @Override
                public void onAuthorizationRequired(AuthorizationRequiredException e) {
                    setStateNotDone();

                    Intent intent = launcher.showTutorialRegisterGuidanceActivityIntent("トークに参加するにはログインが必要です！", "チュートリアル - トーク", "talk_join");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fixed);
                }

                @Override
                public void onQueued() {
                    super.onQueued();
                    // The progress state set here is what the check above uses to ignore further
                    // taps.
                    setStateProgress();
                }

                @Override
                public Long doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                    return TalkApi.join(activity.getApiAccessKey(), talk.getTalkId());
                }

                @Override
                public void onFinish(Long count) throws Channel.RetryTaskDelayedSignal {
                    setStateNotDone();

                    String msg = String.format("%sに参加しました", talk.getTitle());
                    PrcmToast.show(getContext(), msg);

                    if (null != onPostExecuteClickListener) {
                        // Each successful join delivers exactly one of the two: the listener call
                        // or the event.
                        onPostExecuteClickListener.onClick(TalkJoinImageButton.this);
                    } else {
                        EventBus.getDefault().post(new TalkJoinButtonClickedEvent());
                    }
                }

                @Override
                public String getKey() {
                    return "TalkJoinImageButton.performClick";
                }
            };
            Channel.getApiRequestChannel().putRequest(api, Channel.Priority.HIGH);

        }
        // Runs right after the request is handed to the channel, so an ordinary OnClickListener
        // fires without the join result. Work that needs the result belongs in
        // setOnPostExecuteClickListener.
        return super.performClick();
    }

    public void setOnPostExecuteClickListener(View.OnClickListener onPostExecuteClickListener) {
        this.onPostExecuteClickListener = onPostExecuteClickListener;
    }

    /**
     * Marker event with no fields, posted on the default EventBus after a successful join when no
     * post-execute listener is set.
     */
    public static class TalkJoinButtonClickedEvent {
    }
}
