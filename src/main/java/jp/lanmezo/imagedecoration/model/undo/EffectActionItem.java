/*
 * Undo record of a filter change, holding the filter index and its strength from 0 to 100, and
 * marking itself EFFECT_CHANGE.
 */
package jp.lanmezo.imagedecoration.model.undo;

import androidx.annotation.IntRange;

import jp.lanmezo.imagedecoration.utils.filter.FilterType;

/**
 * エフェクトの情報
 */
public class EffectActionItem extends ActionItem {

    /** フィルタの種類 */
    private final int type;

    /** フィルタの度合い（０－１００） */
    @IntRange(from = 0, to = 100)
    private final int degree;

    public EffectActionItem(int type, int degree) {
        this.type = type;
        this.degree = degree;
        this.setActionType(ActionType.EFFECT_CHANGE);
    }

    public int getDegree() {
        return degree;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // type must be a valid FilterType ordinal, since it indexes FilterType.values().
        return "EffectActionItem{" +
                "type=" + FilterType.values()[type] +
                ", degree=" + degree +
                '}';
    }

    @Override
    public ActionItem clone() {
        // Both fields are final ints, so a new instance with the same values is a full copy.
        return new EffectActionItem(type,degree);
    }
}
