/*
 * Base for list queries. It keeps the API access key and the response field limiter, and declares
 * load(since) for subclasses to fetch one page. Equality, hashing and Parcel support are null-safe
 * and cover those two fields. Setting a limiter also adds the paging fields to it.
 */
package jp.lanmezo.android.prcm.api.data.list.base;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

/**
 * APIのListをrequestするデータ
 */
public abstract class ListRequestV2<ApiResultType extends SinceListResultInterface<?>> implements Parcelable {
    /** 認証キー */
    protected ApiAccessKey apiKey;
    /** API問い合わせ時に返弾されるフィールド制限 */
    protected ApiFieldParameterLimiter apiFieldParameterLimiter;

    // 子クラスのみのインスタンス化
    public ListRequestV2(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        setApiKey(apiAccessKey);
        setApiFieldParameterLimiter(apiFieldParameterLimiter);
    }

    /**
     * Subclasses override this so that the equals check below can refuse objects of another
     * request type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ListRequestV2)) return false;
        ListRequestV2 other = (ListRequestV2) o;
        // Asking the other side as well keeps equality symmetric between a base instance and a
        // subclass instance.
        if (!other.canEqual(this)) return false;
        if (this.getApiKey() == null ? other.getApiKey() != null : !this.getApiKey().equals(other.getApiKey())) return false;
        if (this.getApiFieldParameterLimiter() == null ? other.getApiFieldParameterLimiter() != null : !this.getApiFieldParameterLimiter().equals(other.getApiFieldParameterLimiter())) return false;
        return true;
    }

    public ApiFieldParameterLimiter getApiFieldParameterLimiter() {
        return apiFieldParameterLimiter;
    }

    public ApiAccessKey getApiKey() {
        return apiKey;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal requests hash alike, and a null field adds 43.
        // Example: key and limiter both null give (1*59+43)*59+43 = 6061.
        int PRIME = 59;
        int result = 1;
        ApiAccessKey apiKey = this.getApiKey();
        result = result * PRIME + (apiKey == null ? 43 : apiKey.hashCode());
        ApiFieldParameterLimiter limiter = this.getApiFieldParameterLimiter();
        result = result * PRIME + (limiter == null ? 43 : limiter.hashCode());
        return result;
    }

    public void setApiFieldParameterLimiter(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        this.apiFieldParameterLimiter = apiFieldParameterLimiter;
        // A null limiter is stored as it is, and nothing is added.
        if (this.apiFieldParameterLimiter != null) {
            // Whenever a limiter is set, including through the constructor, the paging fields
            // since_id, since, page and pager are added to it.
            this.apiFieldParameterLimiter.addAll("since_id");
            this.apiFieldParameterLimiter.addAll("since");
            this.apiFieldParameterLimiter.addAll("page");
            this.apiFieldParameterLimiter.addAll("pager");
        }
    }

    public void setApiKey(ApiAccessKey apiKey) {
        this.apiKey = apiKey;
    }

    /** 本文を読み込む */
    public abstract ApiResultType load(int since) throws AuthorizationRequiredException, ApiAccessException, PrcmException;

    //////////////////////////////////////////////////////////////////
    //// Parcelable

    public void writeToParcel(Parcel dest, int flags) {
        // Written as key then limiter; the Parcel constructor, and any subclass reading after it,
        // depend on this order.
        dest.writeParcelable(apiKey, flags);
        dest.writeParcelable(apiFieldParameterLimiter, flags);
    }

    public ListRequestV2(Parcel in){
        apiKey = in.readParcelable(ApiAccessKey.class.getClassLoader());
        // Assigned directly rather than through the setters, so the paging fields are not added
        // again when restoring.
        apiFieldParameterLimiter = in.readParcelable(ApiFieldParameterLimiter.class.getClassLoader());
    }
}
