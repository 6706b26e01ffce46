/*
 * Shows one text editor for a talk title or description, seeded from an intent extra, and returns
 * the edited text as a result extra when the apply button is pressed. The view type extra, which
 * defaults to title, picks the layout and the screen title, and only the title type blocks the
 * Enter key. Subclasses change the screen by overriding the no-argument setContentView, which
 * onCreate calls before it looks up editText and apply_btn.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;

public class TalkInfoEditActivity extends PrcmActivityMainV2 {
    public static final String INTENT_EXTRA_VIEW_TYPE_PARAM = "viewType";
    public static final String INTENT_EXTRA_EDIT_TEXT_PARAM = "editText";

    public static final int VIEW_TYPE_TITLE = 1;
    public static final int VIEW_TYPE_EXPLAIN = 2;
    public static final int VIEW_TYPE_TAG = 3;
    protected EditText editText;

    /**
     * Consumes Enter on key-down so no line break can be typed through a key event; every other
     * key passes through by returning false.
     */
    public static class EditTextOnKeyListener implements View.OnKeyListener {
        private EditTextOnKeyListener() {
        }

        //タイトルのみEnterKeyを押した時の処理
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
            }
            return false;
        }
    }

    public class ApplyBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The text is returned exactly as typed, including an empty string.
            intent.putExtra(INTENT_EXTRA_EDIT_TEXT_PARAM, editText.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    //カーソルをテキストの末尾へ移動する
    private void moveLastPosition() {
        Editable etext = editText.getText();
        // With empty text the caret goes to position 0.
        int position = etext.length();
        editText.setSelection(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra means title mode.
        int viewType = intent.getIntExtra(INTENT_EXTRA_VIEW_TYPE_PARAM, VIEW_TYPE_TITLE);
        setContentView();

        // Every layout chosen by setContentView, including subclass layouts, must contain an
        // EditText with id editText and a view with id apply_btn.
        editText = (EditText) findViewById(R.id.editText);

        switch (viewType) {
            case VIEW_TYPE_TITLE:
                editText.setOnKeyListener(new EditTextOnKeyListener());
                break;
            // The explain and tag types get no key listener, so Enter can insert line breaks
            // there.
            default:
        }

        String initialText = intent.getStringExtra(INTENT_EXTRA_EDIT_TEXT_PARAM);
        editText.setText(initialText);

        findViewById(R.id.apply_btn).setOnClickListener(new ApplyBtnOnClickListener());

        this.moveLastPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //編集領域以外をタッチした場合、ソフトキーボードを表示する
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Returning false leaves the touch unconsumed, and the caret is moved to the end on each
        // such touch.
        im.showSoftInput(editText, 0);
        this.moveLastPosition();
        return false;
    }

    public void setContentView() {
        Intent intent = getIntent();
        int viewType = intent.getIntExtra(INTENT_EXTRA_VIEW_TYPE_PARAM, VIEW_TYPE_TITLE);
        // Any value other than VIEW_TYPE_EXPLAIN, including VIEW_TYPE_TAG and unknown numbers,
        // gets the title layout.
        if (viewType != VIEW_TYPE_EXPLAIN) {
            setContentView(R.layout.v2_talk_info_edit_title);
            setTitle("トークタイトル");
        } else {
            setContentView(R.layout.v2_talk_info_edit_explain);
            setTitle("トーク説明");
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "TalkCreate EditView";
    }
}
