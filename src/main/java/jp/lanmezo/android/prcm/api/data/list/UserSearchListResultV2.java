/*
 * Holds the results of a user search as ListResultV2 pages of ProfileApiResult, keyed by a
 * UserSearchListRequestV2, and also keeps the total count reported by the server. The total is
 * copied from each response after the base class has handled it, and it is written to the Parcel
 * after the base data.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

/**
 * 検索(ユーザ)のAPI問合せ結果
 *
 * 問い合わせごとに新規に生成・問い合わせ結果を格納するデータクラス
 */
public class UserSearchListResultV2 extends ListResultV2<ProfileApiResult, UserSearchListRequestV2> {

    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        // Requires the same response fields as UserList.
        UserList.addRequiredApiFieldParameters(limiter);
    }

    /** 検索結果の総数 */
    private int totalCount = 0;

    /**
     * @param request 問い合わせ結果のキー情報扱いとなるObject
     */
    public UserSearchListResultV2(UserSearchListRequestV2 request) {
        super(request);
    }

    @Override
    public int getTotalCount() {
        // Returns this class's own copy of the total, not the count kept in the base page list.
        return totalCount;
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<ProfileApiResult> apiResult) {
        super.onTaskPostExecute(apiResult);
        // Read after super has taken the response, and overwritten on every response, so it
        // reflects the latest page loaded.
        totalCount = apiResult.getTotal();
    }

    //////////////////////////////////////////////////////////////////
    //// Parcelable

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(totalCount);
    }

    public UserSearchListResultV2(Parcel in){
        super(in);
        // Read after the base data, matching the write order in writeToParcel.
        totalCount = in.readInt();
    }

    public static final Creator<UserSearchListResultV2> CREATOR = new CreatorUserSearchListResultV2();

    public static class CreatorUserSearchListResultV2 implements Creator<UserSearchListResultV2>{
        private CreatorUserSearchListResultV2() {}

        @Override public UserSearchListResultV2 createFromParcel(Parcel source) { return new UserSearchListResultV2(source); }
        @Override public UserSearchListResultV2[] newArray(int size) { return new UserSearchListResultV2[size]; }
    }
}
