/*
 * Lets the user create an album from a title, an on/off switch and an optional album ID. Tapping
 * the check button queues an existence check on the shared API request channel. Its result is
 * written to the notice view, and when the ID is free and a title is present, the apply area is
 * shown. Tapping apply queues a create request and covers the form with a loading view; on success
 * it sets a reload result and closes the screen. The switch expands or collapses the ID section,
 * using the container height captured once after the first layout.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.AlbumCreateResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CollapseExpandAnimation;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.KeyboardUtil;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class AlbumCreateActivity extends PrcmActivityMainV2 implements ActivityNeedLogin {
    /**
     * When the launching intent carries this extra at all (its value is never read), the success
     * result is sent without the new album's extras.
     */
    public static final String INTENT_EXTRA_FINISH_ON_END = "finish_on_end";
    /**
     * Equal to RESULT_OK, so a caller testing for RESULT_OK sees a successful create as a request
     * to reload.
     */
    public static final int RESULT_RELOAD = RESULT_OK;
    /**
     * Bundle keys read in onCreate to restore the typed ID and title after the activity is
     * recreated.
     */
    private final static String SAVE_KEY_ALBUM_ID = "album_id";
    private static final String SAVE_KEY_ALBUM_TITLE = "album_title";
    /**
     * Length of the expand and collapse animations, in milliseconds.
     */
    private static final int AnimationDuration = 300;

    @BindView(R.id.editTextAlbumTitle)
    EditText editTextAlbumTitle;
    @BindView(R.id.checkBoxAlbumSetting)
    Switch checkAlbumSetting;
    @BindView(R.id.layout_auto_check_album_id)
    RelativeLayout layoutAutoCheckAlbumId;
    @BindView(R.id.editTextAlbumId)
    EditText editTextAlbumId;
    @BindView(R.id.imageViewChkIdButton)
    Button btnCheckId;
    @BindView(R.id.textViewChkAlbumIdNotice)
    TextView textViewChkAlbumIdNotice;
    @BindView(R.id.relativeLayoutIdSettingContainer)
    RelativeLayout relativeLayoutIdSettingContainer;
    @BindView(R.id.apply_btn)
    Button applyBtn;
    @BindView(R.id.apply_btn_layout)
    RelativeLayout applyLayout;
    @BindView(R.id.rlNotice1)
    RelativeLayout rlNotice1;
    @BindView(R.id.layoutAlbumCreate)
    RelativeLayout layoutAlbumCreate;

    /**
     * Set only by the existence check: true when the ID was reported free and the title was
     * non-empty at that moment; later edits to either field do not reset it.
     */
    private boolean isValidateOk = false;
    /**
     * Height of the ID container, recorded once after the first layout; it stays 0 until then, so
     * a collapse started earlier would run from 0.
     */
    private int originContainerHeight = 0;

    /**
     * Only ever shows the apply area; hiding it is left to the ID field's focus listener.
     */
    private void checkAvailCreateNewAlbum() {
        if (isValidateOk) {
            applyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void checkId() {
        String albumId = editTextAlbumId.getText().toString();
        // An empty ID never reaches the API; the user gets an alert instead.
        if (TextUtils.isEmpty(albumId)) {
            showAlertDialog("アルバムIDを入力してください。");
            return;
        }

        // A Handler made with no arguments binds to the calling thread's looper, which is the UI
        // thread here because this runs from a click.
        Handler handler = new Handler();
        AlbumCheckExistsApiChannelTask task = new AlbumCheckExistsApiChannelTask(handler, albumId, textViewChkAlbumIdNotice);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    /**
     * Reads all three inputs at the moment of the tap and queues the create request; it does not
     * consult isValidateOk itself.
     */
    private void saveChanges() {
        String albumId = editTextAlbumId.getText().toString();
        String title = editTextAlbumTitle.getText().toString();
        boolean autoCreate = checkAlbumSetting.isChecked();

        Handler handler = new Handler();
        AlbumCreateApiChannelTask task = new AlbumCreateApiChannelTask(handler, albumId, title, autoCreate);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    @OnClick(R.id.imageViewChkIdButton)
    public void onCheckId() {
        checkId();
    }

    @OnClick(R.id.apply_btn)
    public void onClickApplyButton() {
        saveChanges();
    }

    /**
     * Asks the server whether an album ID is already taken; a true result means it exists and
     * cannot be used.
     */
    public class AlbumCheckExistsApiChannelTask extends ApiChannelTask<Boolean> {
        private final String albumId;
        private final TextView textView;

        public AlbumCheckExistsApiChannelTask(Handler handler, String albumId, TextView textView) {
            super(handler);
            this.albumId = albumId;
            this.textView = textView;
        }


        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // call onException
            onException(e);
        }

        /**
         * Shows the server's message for a PrcmException and a generic error string for anything
         * else; isValidateOk is left as it was.
         */
        @Override
        public void onException(Exception e) {
            textView.setVisibility(View.VISIBLE);
            if (e instanceof PrcmException) {
                textView.setText(e.getMessage());
            } else {
                textView.setText(R.string.textViewChkAlbumIdError);
            }
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public Boolean doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Uses the activity's own API key, whereas the create task reads the account key from
            // Preferences.
            return AlbumApi.checkExists(AlbumCreateActivity.this.getApiAccessKey(), this.albumId);
        }

        @Override
        public void onFinish(Boolean result) throws Channel.RetryTaskDelayedSignal {
            // Example: a taken ID gives true, the notice text and isValidateOk false; a free ID
            // with the title "Trip" gives the OK text and true, so the apply area appears.
            textView.setVisibility(View.VISIBLE);
            if (result) {
                textView.setText(R.string.textViewChkAlbumIdNotice);
                isValidateOk = false;
            } else {
                textView.setText(R.string.textViewChkAlbumIdOk);
                isValidateOk = StringUtils.isNotEmpty(editTextAlbumTitle.getText().toString());
            }

            KeyboardUtil.dismissKeyboard(textView);

            checkAvailCreateNewAlbum();
        }

        /**
         * Fixed key naming this task type to the channel; the create task uses a different one.
         */
        @Override
        public String getKey() {
            return "AlbumCreateActivity.checkId";
        }
    }

    /**
     * Sends the create request and, on success, hands the new album's system ID back to the caller
     * and closes the screen.
     */
    public class AlbumCreateApiChannelTask extends ApiChannelTask<AlbumCreateResult> {
        private final String albumId;
        private final String albumTitle;
        private final boolean autoCreate;

        public AlbumCreateApiChannelTask(Handler handler, String albumId, String albumTitle, boolean autoCreate) {
            super(handler);
            this.albumId = albumId;
            this.albumTitle = albumTitle;
            this.autoCreate = autoCreate;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Sends authorization failures to the base class's onError rather than to this class's
            // onException.
            onError(e);
        }

        @Override
        public void onException(Exception e) {
            // Removes the overlay shown in onQueued before the error dialog, so the form can be
            // used again.
            hideOverlappedContentLoadingView();

            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // Covers the form as soon as the request is queued, before doTask runs.
            showOverlapContentLoadingView(R.id.layoutAlbumCreate);
        }

        @Override
        public AlbumCreateResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return AlbumApi.create(Preferences.getApiAccessKeyForAccount(getContext()), this.albumId, this.albumTitle, this.autoCreate);
        }

        @Override
        public void onFinish(AlbumCreateResult result) throws Channel.RetryTaskDelayedSignal {
            // Without the finish_on_end extra, the result carries flag_create_new_album=true and
            // album_sys_id from the response; with it, only the result code is sent.
            if (!getIntent().hasExtra(INTENT_EXTRA_FINISH_ON_END)) {
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putBoolean("flag_create_new_album", true);
                data.putLong("album_sys_id", result.sysId);
                intent.putExtras(data);
                setResult(RESULT_RELOAD, intent);
            } else {
                setResult(RESULT_RELOAD);
            }
            // The screen is finished before analytics runs, and the try/catch keeps a tracking
            // failure from escaping onFinish; such a failure is only logged.
            finish();

            try {
                FirebaseUtils.logEvent(getContext(), "mypage_create_album");
                AnalyticsUtils.getInstance(getContext()).trackEvent(AlbumCreateActivity.this, "mypage", "create_album", albumId, null);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }

        }

        @Override
        public String getKey() {
            return "AlbumCreateActivity.saveChanges";
        }
    }

    @Override
    public void onBackPressed() {
        // Marks a back press as cancelled before the default handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_album_create);
        ButterKnife.bind(this);

        setTitleBarCloseBtnIcon();
        setTitle("アルバム新規作成");

        editTextAlbumId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A fresh start hands the launch intent to onNewIntent; after recreation, the ID and title
        // are restored from the saved bundle instead.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            editTextAlbumId.setText(savedInstanceState.getString(SAVE_KEY_ALBUM_ID));
            editTextAlbumTitle.setText(savedInstanceState.getString(SAVE_KEY_ALBUM_TITLE));
        }

        // Only while the switch is off: hides the apply area while the ID field has focus and
        // shows it again when focus leaves.
        editTextAlbumId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!checkAlbumSetting.isChecked()) {
                  applyLayout.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                }
            }
        });

        checkAlbumSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                visibleSettingId(isChecked);
            }
        });

        // The listener removes itself first, so the height is captured only once, from the first
        // completed layout.
        relativeLayoutIdSettingContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // view sizes known here
                        relativeLayoutIdSettingContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        originContainerHeight = relativeLayoutIdSettingContainer.getHeight();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; the change listener fires only when the state actually changes, so
        // the ID section animates open if the switch was off and nothing happens if it was already
        // on.
        checkAlbumSetting.setChecked(true);
    }

    /**
     * Example: with a current height of 120 and a recorded height of 120, showing runs from -120
     * to 120 and hiding runs from 120 to 0; both animations are built, but only one is started.
     */
    private void visibleSettingId(boolean visible) {
        int collapseSize = -relativeLayoutIdSettingContainer.getHeight();
        int expandSize = relativeLayoutIdSettingContainer.getHeight();

        Animation animation = new CollapseExpandAnimation(relativeLayoutIdSettingContainer, collapseSize, expandSize);
        animation.setDuration(AnimationDuration);

        Animation hideAnimation = new CollapseExpandAnimation(relativeLayoutIdSettingContainer, originContainerHeight, 0);
        hideAnimation.setDuration(AnimationDuration);

        relativeLayoutIdSettingContainer.startAnimation(visible ? animation : hideAnimation);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "My Album Create";
    }
}
