/*
 * Realm-stored record of a search prediction word, with its creation time, list name and
 * count-list string. The public getters and setters do not touch the fields themselves. They go
 * through the realmGet$/realmSet$ accessors, which in this class only read or write the matching
 * private field.
 */
package jp.lanmezo.android.prcm.model;

import io.realm.RealmObject;

import java.util.Date;

public class SearchPredictionWord extends RealmObject {
    /**************************************
     * Fields
     **************************************/
    /**
     * 作成日時
     */
    private Date createdAt;

    /**
     * ワード名
     */
    private String word;

    /**
     * List名
     */
    private String list;

    /**
     * カウントリスト文字列
     */
    private String countList;

    /**
     * Realm needs a public no-argument constructor so that it can create stored objects.
     */
    public SearchPredictionWord() {
    }

    /**
     * @return 作成日時を返す
     */
    public Date getCreatedAt() {
        // Each getter and setter uses its accessor, so reads and writes of a field share one path.
        return realmGet$createdAt();
    }

    /**
     * @param createdAt 作成日時をセットする
     */
    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    /**
     * @return このモデルにつながるWord名を返す
     */
    public String getWord() {
        return realmGet$word();
    }

    /**
     * @param word このモデルのword名
     */
    public void setWord(String word) {
        realmSet$word(word);
    }

    /**
     * @return このWordが属しているリスト名を返す
     */
    public String getList() {
        return realmGet$list();
    }

    /**
     * @param list このWordが属しているリスト名
     */
    public void setList(String list) {
        realmSet$list(list);
    }

    /**
     * @return このWordのカウントリスト文字列を返す
     */
    public String getCountList() {
        return realmGet$countList();
    }

    /**
     * @param countList このWordのカウントリスト文字列をセットする
     */
    public void setCountList(String countList) {
        realmSet$countList(countList);
    }

    /**
     * These accessors are the only members that touch the fields. None of them checks or converts
     * the value, so a null is stored and returned as given.
     */
    public String realmGet$countList() {
        return countList;
    }

    public Date realmGet$createdAt() {
        return createdAt;
    }

    public String realmGet$list() {
        return list;
    }

    public String realmGet$word() {
        return word;
    }

    public void realmSet$countList(String countList) {
        this.countList = countList;
    }

    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$list(String list) {
        this.list = list;
    }

    public void realmSet$word(String word) {
        this.word = word;
    }
}
