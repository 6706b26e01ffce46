package jp.lanmezo.android.prcm.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * An inquiry written on the maintenance screen while the API could not take it. It waits in the
 * "maintenance_inquiry_message" Realm until TabHomeActivity sends it with InquiryApi and deletes
 * it. Accessors go through realmGet$/realmSet$ as in SearchPredictionWord.
 */
public class MaintenanceInquiryMessage extends RealmObject {

    /**
     * 作成日時
     */
    private Date createdAt;

    /**
     * 問い合わせ本文
     */
    private String message;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public MaintenanceInquiryMessage() {
    }

    public MaintenanceInquiryMessage(String message) {
        realmSet$createdAt(new Date());
        realmSet$message(message);
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        realmSet$message(message);
    }

    public Date realmGet$createdAt() {
        return createdAt;
    }

    public String realmGet$message() {
        return message;
    }

    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$message(String message) {
        this.message = message;
    }
}
