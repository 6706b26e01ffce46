/*
 * Edits a talk's tags as newline-separated lines in the inherited editor, beside a layout of
 * suggested tags loaded from the user's tag list. Tapping a suggestion adds or removes its line.
 * Every text change fires the TextWatcher, which recolors each suggestion by whether its text is
 * one of the lines. The apply button returns the text as the base class does but refuses more than
 * ten lines.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.TalkUserApi;
import jp.lanmezo.android.prcm.api.data.ListTagsResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.PostPictureTagsLayout;

/**
 * タグ
 */
public class TalkInfoTagEditActivity extends TalkInfoEditActivity {
    /**
     * Filled by the tag list task; its children are TextViews whose colors track the editor text.
     */
    private PostPictureTagsLayout tagsLayout;

    public class TagEditApplyBtnOnClickListener extends ApplyBtnOnClickListener {
        private TagEditApplyBtnOnClickListener() {
            super();
        }

        @Override
        public void onClick(View view) {
            final String text = TalkInfoTagEditActivity.this.editText.getText().toString();
            if (StringUtils.isNotEmpty(text)) {
                // String.split drops trailing empty strings, so the newline that addText leaves at
                // the end is not counted: "a\nb\n" gives two tags, while a blank line in the
                // middle does count.
                final String[] tags = text.split("\n");
                if (tags.length > 10) {
                    TalkInfoTagEditActivity.this.showAlertDialog("タグは10個までしか設定できません！");
                } else {
                    // Ten or fewer lines fall through to the base listener, which returns the raw
                    // text.
                    super.onClick(view);
                }
            } else {
                super.onClick(view);
            }
        }
    }

    //入力中のタグに含まれるかどうかで各タグの色を切り替える
    private void checkTags(String sTag) {

        // Each child's text is compared against the whole set of lines, so their order and any
        // duplicates in the editor make no difference.
        final String[] narray = sTag.split("\n");

        boolean isContains;

        //タグレイアウトにある全てのタグを繰り返す
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            final TextView textView = ((TextView) tagsLayout.getChildAt(i));
            isContains = Arrays.asList(narray).contains(textView.getText());
            if (isContains) {
                tagsLayout.changeColorOn(textView.getId());
            } else {
                tagsLayout.changeColorOff(textView.getId());
            }
        }
    }

    public class TextWatcherTags implements TextWatcher {

        private TextWatcherTags() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            checkTags(s.toString());
        }
    }

    private void setTags() {
        new MyAsyncTaskListTagsResult().execute();
    }

    public void addText(String tag) {
        final String current = editText.getText().toString();
        // A newline goes first only when the text is non-empty and lacks one: "a" plus "b" becomes
        // "a\nb\n", while "" becomes "b\n".
        final String prefix = (current.length() > 0 && !current.endsWith("\n")) ? "\n" : "";
        // The append fires TextWatcherTags, which recolors the suggestions.
        editText.append(prefix + tag + "\n");
    }

    public void deleteText(String tag) {
        final String[] array = editText.getText().toString().split("\n");
        final StringBuilder sb = new StringBuilder();
        for (String t : array) {
            // Every line equal to the tag is dropped and each kept line gets a trailing newline,
            // so "a\nb\na" minus "a" becomes "b\n"; setText then fires the watcher to recolor.
            if (!t.equals(tag)) {
                sb.append(t).append("\n");
            }
        }
        editText.setText(sb.toString());
    }

    public class TagsLayoutOnItemClickListener implements PostPictureTagsLayout.OnItemClickListener {

        private TagsLayoutOnItemClickListener() {
        }

        @Override
        public void OnItemClick(PostPictureTagsLayout parentLayout, View childView, boolean checked) {
            final String tag = ((TextView) childView).getText().toString();
            // checked reports the tag's current state, so a selected tag is removed from the text
            // and an unselected one is appended.
            if (checked) {
                deleteText(tag);
            } else {
                addText(tag);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate already set the base listener on apply_btn; this replaces it with the
        // ten-tag check.
        findViewById(R.id.apply_btn).setOnClickListener(new TagEditApplyBtnOnClickListener());

        this.setTags();
        tagsLayout = (PostPictureTagsLayout) this._findViewById(R.id.tags);

        // The watcher is added after super.onCreate set the initial text, so the first recolor
        // happens when the tag list arrives.
        editText.addTextChangedListener(new TextWatcherTags());
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.v2_talk_info_edit_tag);
        setTitle("タグ");
    }

    public class MyAsyncTaskListTagsResult extends MyAsyncTask<ListTagsResult> {

        private MyAsyncTaskListTagsResult() {
        }

        @Override
        public void __onPreExecute() {
            TalkInfoTagEditActivity.this.showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public ListTagsResult __doInBackground() throws Throwable {
            return TalkUserApi.listTags(getApiAccessKey());
        }

        @Override
        public void __onPostExecute(ListTagsResult listTagsResult) {

            // Clearing first keeps a repeated load from duplicating suggestions.
            tagsLayout.removeAllViews();

            if (listTagsResult != null) {
                if (listTagsResult.getTagInfoCount() > 0) {
                    tagsLayout.addTags(listTagsResult);
                }
            }

            // Colors the new suggestions against the text already in the editor, whether passed in
            // the intent or typed while loading.
            checkTags(editText.getText().toString());

            tagsLayout.setTagClickListener(new TagsLayoutOnItemClickListener());

            TalkInfoTagEditActivity.this.hideOverlappedContentLoadingView();
        }

        @Override
        public void __onError(Throwable e) {
            TalkInfoTagEditActivity.this.hideOverlappedContentLoadingView();

            // Only an ApiAccessException cause that has a result with a status other than 404
            // shows an error dialog; a 404 or any other failure just hides the overlay.
            if (e.getCause() instanceof ApiAccessException) {
                ApiAccessException exception = (ApiAccessException) e.getCause();
                if (exception.getResult() != null) {
                    int statusCode = exception.getResult().getStatusCode();
                    if (statusCode != 404) {
                        showErrorAlertDialog(e);
                    }
                }
            }
        }
    }
}
