/*
 * Keeps a current action apart from an undo stack and a redo stack. addAction puts a clone of the
 * current action on the undo stack and clears redo. undo puts a clone on the redo stack, tells the
 * listener what to apply and pops the next undo entry as current; redo does the reverse. A shared
 * instance exists only after init.
 */
package jp.lanmezo.imagedecoration.model.undo;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import jp.lanmezo.imagedecoration.utils.filter.FilterType;

public class UndoManager {

    /**
     * Cap on each stack; undo trims the redo stack and redo trims the undo stack to this size.
     */
    private static final int MAX_SIZE = 100;
    private static UndoManager singleton;
    private Stack<ActionItem> redoItems;
    private Stack<ActionItem> undoItems;
    /**
     * The action last applied. It is on neither stack, and undo stays possible while it is set.
     */
    private ActionItem doingAction;
    private UndoStackChangedListener listener;

    public UndoManager() {
        undoItems = new Stack<ActionItem>();
        redoItems = new Stack<ActionItem>();
    }

    private void backToNoActionIfExist() {
        // Runs when the undo stack is empty. Adds become removes and the reverse, and an effect
        // becomes the normal filter at 100; other types are sent unchanged. The current action is
        // then cleared, and a null callback reports that undo is no longer possible.
        if (doingAction != null) {
            // 小細工、今の行動をやり直し
            redoItems.add(doingAction.clone());
            switch (doingAction.getActionType()) {
                case STAMP_ADD:
                    doingAction.setActionType(ActionType.STAMP_REMOVE);
                    break;
                case STAMP_REMOVE:
                    doingAction.setActionType(ActionType.STAMP_ADD);
                    break;
                case EFFECT_CHANGE:
                    doingAction = new EffectActionItem(FilterType.NORMAL.ordinal(), 100);
                    break;
            }
            callBack(doingAction.clone());

            doingAction = null;
            callBack(null);
        }
    }

    private void callBack(ActionItem action) {
        if (listener != null) {
            // Undo counts as possible while a current action exists, even with an empty stack.
            listener.onStackChanged(!undoItems.isEmpty() || doingAction != null,
                    !redoItems.isEmpty(), action);
        }
    }

    private void checkMaxSize(List<ActionItem> old) {
        // Index 0 is the stack bottom, so the oldest entries are dropped first.
        while (old.size() > MAX_SIZE) {
            old.remove(0);
        }
    }

    public static UndoManager getInstance() {
        // Null until init has been called.
        return singleton;
    }

    public static void init() {
        singleton = new UndoManager();
    }

    private void undoChangeColor() {
        // The current action must be a TextActionItem. It takes the font of the newest earlier
        // TextActionItem with the same sticker id, or keeps its own if none exists. The listener
        // receives it, then the top entry becomes current.
        TextActionItem item = (TextActionItem) doingAction;
        TextActionItem newDoingAction = null;
        ActionItem temp;
        for (int i = undoItems.size() - 1; i >= 0; i--) {
            temp = undoItems.get(i);
            if (temp instanceof TextActionItem) {
                TextActionItem candidate = (TextActionItem) temp;
                if (candidate.getStartStatus().getId() == item.getStartStatus().getId()) {
                    newDoingAction = candidate;
                    break;
                }
            }
        }
        if (newDoingAction != null) {
            item.setFont(newDoingAction.getFont());
        }
        callBack(doingAction.clone());
        doingAction = undoItems.pop();
    }

    private void undoChangeEffect() {
        // The listener receives the newest earlier effect, or the normal filter at 100 when none
        // exists. The stack's top entry, whatever its type, then becomes current.
        EffectActionItem temp = null;
        ActionItem item;
        for (int i = undoItems.size() - 1; i >= 0; i--) {
            item = undoItems.get(i);
            if (item instanceof EffectActionItem) {
                temp = (EffectActionItem) item;
                break;
            }
        }
        if (temp == null) {
            temp = new EffectActionItem(FilterType.NORMAL.ordinal(), 100);
        }
        doingAction = temp;
        callBack(temp.clone());
        doingAction = undoItems.pop();
    }

    public void addAction(ActionItem action) {
        if (doingAction != null) {
            // The action passed in becomes current as is, while its predecessor is stored as a
            // clone.
            undoItems.add(doingAction.clone());
        }
        redoItems.clear();
        doingAction = action;

        callBack(null);
    }

    public void print() {
        StringBuilder sb = new StringBuilder();
        sb.append("------------UndoManager------------");
        sb.append("UndoList:[\n");
        Iterator<ActionItem> it = undoItems.iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString());
            sb.append(", ");
        }
        sb.append("\n]\nRedoList:[\n");
        Log.e("UndoManager", "");
        it = redoItems.iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString());
            sb.append(", ");
        }
        sb.append("\n]");
        Log.e("UndoManager", sb.toString());
    }

    /**
     * やり直し
     *
     * @return 成功したら true
     */
    public boolean redo() {
        if (redoItems.isEmpty()) {
            return false;
        }

        if (doingAction != null) {
            undoItems.push(doingAction.clone());
        }

        doingAction = redoItems.pop();
        callBack(doingAction.clone());
        checkMaxSize(undoItems);
        return true;
    }

    public void setListener(UndoStackChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 元に戻す
     *
     * @return 成功したら true
     */
    public boolean undo() {
        // With nothing to pop, the current action can still be undone to the blank state, but
        // false is returned.
        if (undoItems.isEmpty()) {
            backToNoActionIfExist();
            return false;
        }
        // Saved before the type changes below, so redo reapplies the original action.
        redoItems.add(doingAction.clone());

        switch (doingAction.getActionType()) {
            case STAMP_ADD:
                doingAction.setActionType(ActionType.STAMP_REMOVE);
                callBack(doingAction.clone());
                doingAction = undoItems.pop();
                break;
            case STAMP_REMOVE:
                doingAction.setActionType(ActionType.STAMP_ADD);
                callBack(doingAction.clone());
                doingAction = undoItems.pop();
                break;
            case STAMP_REFINE:
                ((StampActionItem) doingAction).revertAction();
                callBack(doingAction.clone());
                doingAction = undoItems.pop();
                break;
            case EFFECT_CHANGE:
                undoChangeEffect();
                break;
            case CHANGE_COLOR:
                undoChangeColor();
                break;
            default:
                doingAction = undoItems.pop();
                callBack(doingAction.clone());
                break;
        }
        checkMaxSize(redoItems);
        return true;
    }

    public static void init(UndoStackChangedListener listener) {
        init();
        singleton.listener = listener;
    }
}
