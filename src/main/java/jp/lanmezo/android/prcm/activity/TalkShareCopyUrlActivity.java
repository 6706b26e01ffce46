/*
 * Shows a talk's web URL in an editable field and lets the user copy it to the clipboard. On a
 * fresh start the URL comes from the launching intent; after recreation it comes from the saved
 * state bundle. onCreate writes it into the field after views are bound. Copying, the finish
 * button, back and pausing all close the screen.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;

public class TalkShareCopyUrlActivity extends PrcmActivityMainV2 {

    public static final String CLIP_DATA_LAVEL = "talkWebUrl";

    public static final String INTENT_EXTRA_TALK_WEB_URL = "talkWebUrl";

    @BindView(R.id.url)
    EditText url;

    private String talkWebUrl = null;

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onClickCopyBtn(View view) {
        ClipboardManager clipboardManager =
                (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // Copies the field's current text rather than talkWebUrl, so any edit the user made in the
        // field is what reaches the clipboard.
        ClipData clipData = ClipData.newPlainText(CLIP_DATA_LAVEL, this.url.getText());
        clipboardManager.setPrimaryClip(clipData);
        PrcmToast.showLong(getContext(), "コピーしました");
        finish();
    }

    public void onClickFinish(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_talk_share_copy_link);
        setTitle("URLをコピー");

        ButterKnife.bind(this);

        // Only a fresh start reads the intent, and onNewIntent throws InvalidParameterException if
        // the URL extra is absent.
        if (null == savedInstanceState) {
            onNewIntent(getIntent());
        } else {
            talkWebUrl = savedInstanceState.getString(INTENT_EXTRA_TALK_WEB_URL);
        }

        url.setText(talkWebUrl);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (false == intent.hasExtra(INTENT_EXTRA_TALK_WEB_URL)) {
            throw new InvalidParameterException();
        }

        talkWebUrl = intent.getStringExtra(INTENT_EXTRA_TALK_WEB_URL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the screen whenever it leaves the foreground. The isFinishing check avoids a
        // second finish call after the copy or close buttons already called it.
        if (false == isFinishing()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_EXTRA_TALK_WEB_URL, talkWebUrl);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Share Copy URL";
    }
}
