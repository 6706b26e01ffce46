package jp.lanmezo.imagedecoration.model.undo;

/**
 * 操作の種類を示す定数値
 */
public enum ActionType {
    /** スタンプの修正 */
    STAMP_REFINE,
    /** スタンプの追加 */
    STAMP_ADD,
    /** スタンプの削除 */
    STAMP_REMOVE,
    /** スタンプの画像カラーの変更 */
    CHANGE_COLOR,
    /** エフェクトの変更 */
    EFFECT_CHANGE
}
