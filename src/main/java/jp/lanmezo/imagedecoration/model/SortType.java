package jp.lanmezo.imagedecoration.model;

/**
 * パッケージ一覧の並び順。ASC と DES は sort パラメータの値を持ち、DEFAULT は並び順を指定しない
 */
public enum SortType {
    DEFAULT(0),
    ASC(1),
    DES(2);

    private final int value;

    SortType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
