/*
 * Callback receiving undo/redo availability and the action to apply.
 */
package jp.lanmezo.imagedecoration.model.undo;

/**
 * UndoManagerに行動が増えたとき、削除したとき通知するコールバック
 * 
 */
public interface UndoStackChangedListener {

	void onStackChanged(boolean canUndo, boolean canRedo, ActionItem action);

}
