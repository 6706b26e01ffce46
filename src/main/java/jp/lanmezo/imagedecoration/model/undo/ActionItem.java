/*
 * Keeps an action's type and requires every subclass to supply a public clone that returns an
 * ActionItem.
 */
package jp.lanmezo.imagedecoration.model.undo;

/**
 * UndoManager に積まれる操作の共通部分
 */
public abstract class ActionItem {
    /**
     * Null until setActionType is called, because no constructor sets it.
     */
    private ActionType actionType;

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * スタックに積むための複製
     */
    @Override
    public abstract ActionItem clone();
}
