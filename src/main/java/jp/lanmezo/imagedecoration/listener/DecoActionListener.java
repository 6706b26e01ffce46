/*
 * Callback with one method per user action: tab selection, decorate, back, redo, undo, and the
 * text and font steps.
 */
package jp.lanmezo.imagedecoration.listener;

public interface DecoActionListener {
    void onTextTabSelected();

    void onFilterTabSelected();

    void onStampTabSelected();

    void onDecorate();

    void onBack();

    void onRedo();

    void onUndo();

    void onNextInputText();

    void onBackInputText();

    void onNextFont();

    void onBackFont();
}
