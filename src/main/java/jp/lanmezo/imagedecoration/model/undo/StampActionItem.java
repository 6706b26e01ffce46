/*
 * Undo record of a sticker operation, holding the sticker's state before and after, plus an
 * optional swap record and a server id. UndoManager calls revertAction on it when undoing a
 * refine, and stores clones of it.
 */
package jp.lanmezo.imagedecoration.model.undo;

/**
 * スタンプ装飾をする操作の情報
 */
public class StampActionItem extends ActionItem {
    
    /** スタンプ追加、削除のときに使用する */
    private StickerStatus startStatus;
    private StickerStatus endStatus;

    /** スタンプ入れ替えのときに使用する */
    private SwapSticker swapSticker;

    private String serverId;

    public StampActionItem(StickerStatus startStatus, StickerStatus endStatus) {
        this.startStatus = startStatus;
        this.endStatus = endStatus;
    }

    public StickerStatus getEndStatus() {
        return endStatus;
    }

    public String getServerId() {
        return serverId;
    }

    public StickerStatus getStartStatus() {
        return startStatus;
    }

    public SwapSticker getSwapSticker() {
        return swapSticker;
    }

    /**
     * 操作をユーザーのリアルアクションとレバートさせる
     */
    public void revertAction(){
        // Swapping start and end makes the end state the earlier one; calling it twice restores
        // the original order.
        StickerStatus temp = startStatus;
        startStatus=endStatus;
        endStatus=temp;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSwapSticker(SwapSticker swapSticker) {
        this.swapSticker = swapSticker;
    }

    @Override
    public String toString() {
        return "StampActionItem{" +
                "actionType=" + getActionType()+
                ", id=" + startStatus.getId()+
                '}';
    }

    @Override
    public ActionItem clone() {
        // Both statuses go through the StickerStatus copy constructor. The swap record is copied
        // only when present. The action type and server id are carried over.
        StampActionItem item = new StampActionItem(new StickerStatus(startStatus), new StickerStatus(endStatus));
        if (swapSticker != null) {
            item.setSwapSticker(new SwapSticker(swapSticker));
        }
        item.setActionType(getActionType());
        item.setServerId(getServerId());
        return item;
    }
}
