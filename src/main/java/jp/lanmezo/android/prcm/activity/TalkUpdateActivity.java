/*
 * Edits an existing talk, reusing the create screen's form and adding change tracking, a save path
 * and a delete path. The talk comes from the launch intent extra or the saved state and fills the
 * form, and clean() and dirty() track whether anything changed, showing the apply button only
 * while the form is dirty. Results from the editor and picker screens in onActivityResult mark the
 * form dirty. Saving queues an update request on the API channel and closes with RESULT_RELOAD.
 * Deleting asks for confirmation, queues a delete request, drops the talk from the cache and opens
 * My Page; leaving through finish() reports RESULT_CANCELED.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.TalkInfoParams;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkUpdateActivity extends TalkCreateActivity {
    private static final String SAVEKEY_TALK = "talk";
    public static final String INTENT_EXTRA_TALK_DETAIL = "talkDetail";
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_RELOAD = 2;
    public static final int RESULT_DELETED = 3;
    private static final String SAVEKEY_DIRTY = "dirty";
    /**
     * Generated once when the class loads, so the delete confirmation gets its own id from
     * generateViewId; onOk matches on this value.
     */
    private static final int DIALOG_ID_CONFIRM = PrcmActivityV2.generateViewId();
    /**
     * The talk being edited, set from the intent extra or restored from saved state; save, delete
     * and the change checks in onActivityResult all read it, so it must be set before any of them
     * run.
     */
    private TalkDetailResult talk;
    /**
     * True while the form differs from the loaded talk; it is kept in step with the apply button's
     * visibility and saved across recreation.
     */
    boolean isDirty = false;

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Edit";
    }

    @Override
    public void setTitleBarCloseBtnIcon() {
    }

    @Override
    public void setAnimation() {

    }

    /**
     * Marks the form unchanged and hides the apply button; returns true only if the flag flipped,
     * so a dirty form gives true and an already clean one gives false.
     */
    private boolean clean() {
        boolean oldIsDirty = isDirty;
        isDirty = false;

        findViewById(R.id.apply_btn_layout).setVisibility(View.GONE);
        return isDirty != oldIsDirty;
    }

    /**
     * Counterpart of clean(): marks the form changed, shows the apply button, and returns true
     * only on a false-to-true flip.
     */
    private boolean dirty() {
        boolean oldIsDirty = isDirty;
        isDirty = true;

        findViewById(R.id.apply_btn_layout).setVisibility(View.VISIBLE);
        return isDirty != oldIsDirty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("トーク編集");

        // A fresh start loads the talk from the launch intent; on recreation the talk and dirty
        // flag come back from the bundle, the apply button is matched to the restored flag, and
        // only the thumbnail is set again here.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            talk = savedInstanceState.getParcelable(SAVEKEY_TALK);
            isDirty = savedInstanceState.getBoolean(SAVEKEY_DIRTY);
            findViewById(R.id.apply_btn_layout).setVisibility(isDirty ? View.VISIBLE : View.GONE);

            try {
                talkImage.setImagePrcmThumbnail(talk.getImageThumbnail());
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }

        // The delete row is made visible on both paths, so the edit screen always offers deletion.
        findViewById(R.id.talk_delete_btn_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without the extra the form keeps what it already shows; with it, the talk is replaced
        // and the form is reset to clean before being refilled.
        if (intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
            Parcelable talkParcelable = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
            talk = (TalkDetailResult) talkParcelable;

            clean();

            // Each getter below can throw ApiResultReducedException, so each field is filled on
            // its own and one missing value leaves the others intact; the caption falls back to
            // empty text and categories and tags to null layouts.
            try {
                talkImage.setImagePrcmThumbnail(talk.getImageThumbnail());
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
            textViewTitle.setText(talk.getTitle());
            try {
                textViewExplain.setText(talk.getCaption());
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                textViewExplain.setText("");
            }
            try {
                selectedCategories = talk.getCategories();
                setTalkCreateCategoriesLayout(selectedCategories);
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                setTalkCreateCategoriesLayout(null);
            }
            try {
                tags = talk.getTags();
                setTalkCreateTagsLayout(tags);
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                setTalkCreateTagsLayout(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SAVEKEY_TALK, talk);
        outState.putBoolean(SAVEKEY_DIRTY, isDirty);
    }

    @Override
    public void execTalkSaveBtn(final TalkInfoParams params) {
        // The id is copied from the loaded talk so the update call targets that talk.
        params.setTalkId(talk.getTalkId());

        Handler handler = new Handler();
        // Runs on the shared API request channel at high priority: onQueued shows the loading
        // overlay, doTask calls the update API, and onFinish or onException hides the overlay
        // again.
        ApiChannelTask task = new ApiChannelTask<Long>(handler) {

            @Override
            public Long doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                Long talkId = TalkApi.update(TalkUpdateActivity.this.getApiAccessKey(), params);

                return talkId;
            }

            @Override
            public void onException(Exception e) {
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(e);
            }

            @Override
            public void onFinish(Long result) throws Channel.RetryTaskDelayedSignal {
                setResult(RESULT_RELOAD);
                // bypass this activity's finish(), which would reset the result to RESULT_CANCELED
                TalkUpdateActivity.super.finish();

                hideOverlappedContentLoadingView();
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException authorizationRequiredException) {
                onException(authorizationRequiredException);
            }

            @Override
            public String getKey() {
                return "TalkUpdateActivity.onClickTalkSaveBtn";
            }

            @Override
            public void onQueued() {
                super.onQueued();
                showOverlapContentLoadingView();
            }
        };
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    @Override
    public void finish() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view holds focus, because the window token is
        // taken from the focused view.
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Every exit through this method reports RESULT_CANCELED; the save path calls
        // super.finish() directly so that RESULT_RELOAD reaches the caller.
        setResult(RESULT_CANCELED);

        super.finish();
    }

    @Override
    public void onClickCloseBtn() {
        // Closing always asks for confirmation, whatever the value of isDirty.
        PrcmDialogFragment dialog = new PrcmOkCancelDialog();
        dialog.setDialogId(DIALOG_ID_CONFIRM_FINISH);
        dialog.setMessage("トークの編集内容は保存されていません。よろしいですか？");
        showDialog(dialog, DIALOG_ID_CONFIRM_FINISH, "confirm_finish");
    }

    public void onClickTalkDeleteBtn(View view) {
        PrcmDialogFragment dialog = new PrcmOkCancelDialog();
        dialog.setMessage("このトークを削除しますか？\nトークを削除すると、自分を含めた全てのユーザーから閲覧できなくなり、" +
                "トークに付いたコメントなども全て削除されます。\nトークの削除には時間がかかる場合があります。\n\n本当にトークを削除しますか？");
        // Confirming this dialog reaches onOk with DIALOG_ID_CONFIRM, which queues the delete
        // task.
        showDialog(dialog, DIALOG_ID_CONFIRM, "dialog");
    }

    @Override
    public void onOk(int dialogId, PrcmDialogFragment dialog) {
        // The parent's handling runs first for every dialog id; only the delete confirmation is
        // acted on here.
        super.onOk(dialogId, dialog);

        if (dialogId == DIALOG_ID_CONFIRM) {
            Handler handler = new Handler();
            TalkDeleteApiChannelTask task = new TalkDeleteApiChannelTask(handler);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The gallery case falls through to the camera case, so both mark the form dirty only
            // when an image came back with RESULT_OK.
            case REQUEST_CODE_TALK_IMAGE_GALLERY:

            case REQUEST_CODE_TALK_IMAGE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    dirty();
                }
                break;

            case REQUEST_CODE_TRIM_TALK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    dirty();
                }
                break;

            case REQUEST_CODE_EDIT_TITLE:
                if (resultCode == Activity.RESULT_OK) {
                    String newTitle = data.getStringExtra("editText");
                    // A title equal to the loaded one leaves the flag as it is; a null result
                    // counts as a change because equals(null) is false.
                    if (!talk.getTitle().equals(newTitle)) dirty();
                }
                break;

            case REQUEST_CODE_EDIT_EXPLAIN:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        String newCaption = data.getStringExtra("editText");
                        if (!talk.getCaption().equals(newCaption)) dirty();
                    }
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    dirty();
                }
                break;

            // Category and tag edits mark the form dirty whatever the result code, even when the
            // picker was cancelled.
            case REQUEST_CODE_EDIT_CATEGORY:
                dirty();
                break;

            case REQUEST_CODE_EDIT_TAG:
                dirty();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delete request run on the API channel, with the same overlay and error handling as the save
     * task.
     */
    public class TalkDeleteApiChannelTask extends ApiChannelTask<Void> {
        public TalkDeleteApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            TalkApi.delete(Preferences.getApiAccessKeyForAccount(getApplicationContext()), talk.getTalkId());
            // The cache entry is removed only after the delete call returns without throwing.
            TalkDetailResult.cache.remove(talk);

            return null;
        }

        @Override
        public void onException(Exception e) {
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(e);
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            // The toast uses the title of the talk that was just deleted.
            PrcmToast.showLong(TalkUpdateActivity.this.getContext(), String.format("%sを削除しました", talk.getTitle()));
            // This screen is not finished here; the activity stack is cleared and My Page is
            // started instead.
            PrcmActivityV2.activityStack.clear();
            startActivity(getActivityLauncher().showMypageActivityIntent());
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException authorizationRequiredException) {
            onException(authorizationRequiredException);
        }

        @Override
        public String getKey() {
            return "TalkUpdateActivity.talkDelete.";
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }
    }
}
