/*
 * Holds a title, a numeric id and a selection flag; only the flag has a setter, so title and id
 * are fixed at construction.
 */
package jp.lanmezo.imagedecoration.model;

/**
 * 装飾の一覧（エフェクト、スタンプ、スタンプパック）に並ぶ項目の共通部分
 */
public class DecorationItem {
    private String title;
    private int id;
    private boolean selected;

    /**
     * Leaves title null, id 0 and selected false.
     */
    public DecorationItem() {
    }

    public DecorationItem(String title, int id) {
        // Items made this way start unselected.
        this(title, id, false);
    }

    public DecorationItem(String title, int id, boolean isSelected) {
        this.title = title;
        this.id = id;
        this.selected = isSelected;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
