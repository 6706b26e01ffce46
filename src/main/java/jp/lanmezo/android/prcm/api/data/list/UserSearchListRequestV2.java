/*
 * Describes a user search by keyword, sort and a post flag, on top of the access key and field
 * limiter from ListRequestV2, and fetches one result page per since value through
 * UserApi.searchUsers. Equality and hashing cover every field, and the object round-trips through
 * a Parcel with the base fields written first.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.UserApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

/**
 * 検索(ユーザ)のAPI問合せ用データ(読み専)
 */
public class UserSearchListRequestV2 extends ListRequestV2<UserList> {
    private final int sort;
    private final String keyword;
    private final boolean post;

    //　コンストラクタ
    public UserSearchListRequestV2(ApiAccessKey apiKey, String keyword, int sort, boolean post, ApiFieldParameterLimiter limiter) {
        super(apiKey, limiter);
        this.keyword = keyword;
        this.sort = sort;
        this.post = post;
    }

    /**
     * Lets the base equals reject plain ListRequestV2 objects or other subclasses, so equality
     * stays symmetric.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof UserSearchListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserSearchListRequestV2)) return false;
        UserSearchListRequestV2 other = (UserSearchListRequestV2) o;
        // Asking the other object as well keeps a.equals(b) and b.equals(a) in agreement when one
        // side is a further subclass.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        if (this.sort != other.sort) return false;
        if (this.post != other.post) return false;
        // Null-safe keyword check: two null keywords match, while a null and a non-null keyword do
        // not.
        if (this.getKeyword() == null ? other.getKeyword() != null : !this.getKeyword().equals(other.getKeyword())) return false;
        return true;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, because ListResultV2 uses this value as its cache key.
        // Example: base hash h, sort 2, post true and keyword null give ((h*59+2)*59+79)*59+43.
        int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + this.sort;
        result = result * PRIME + (this.post ? 79 : 97);
        String keyword = this.getKeyword();
        result = result * PRIME + (keyword == null ? 43 : keyword.hashCode());
        return result;
    }

    /** 本文を読み込む */
    public UserList load(int since) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // Each call fetches one page starting at the given since value, using the stored key,
        // keyword and sort and the base field limiter.
        return UserApi.searchUsers(apiKey, keyword, sort, true, since, 45, getApiFieldParameterLimiter());
    }

    //////////////////////////////////////////////////////////////////
    //// Parcelable

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order: base fields, then keyword, then post as
        // 1 or 0, then sort.
        super.writeToParcel(dest, flags);
        dest.writeString(keyword);
        dest.writeInt(post ? 1 : 0);
        dest.writeInt(sort);
    }

    public UserSearchListRequestV2(Parcel in){
        super(in);
        keyword = in.readString();
        post = in.readInt() == 1;
        sort = in.readInt();
    }

    public static final Creator<UserSearchListRequestV2> CREATOR = new CreatorUserSearchListRequestV2();

    public static class CreatorUserSearchListRequestV2 implements Creator<UserSearchListRequestV2>{
        private CreatorUserSearchListRequestV2() {}

        @Override public UserSearchListRequestV2 createFromParcel(Parcel source) { return new UserSearchListRequestV2(source); }
        @Override public UserSearchListRequestV2[] newArray(int size) { return new UserSearchListRequestV2[size]; }
    }
}
