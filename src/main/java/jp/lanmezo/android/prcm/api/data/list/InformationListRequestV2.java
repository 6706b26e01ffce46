/*
 * Describes a request for the notice list. It keeps an API key, fetches one page through
 * AppApi.informationList from a given since id, and can be sent through a Parcel. All of its
 * parcel state lives in ListRequestV2, so the Parcel constructor and writeToParcel just delegate.
 * Equality follows the canEqual pattern: two requests are equal only if each accepts the other's
 * type and their ListRequestV2 parts are equal, and hashCode mixes in the parent hash to stay
 * consistent with that.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.AppApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.json.PrcmInformation;
import jp.lanmezo.android.prcm.json.PrcmInformationList;

/**
 * お知らせ一覧の取得APIのリクエスト情報。
 */
public class InformationListRequestV2 extends ListRequestV2<SinceListResultInterface<PrcmInformation>> {

    
    public InformationListRequestV2(ApiAccessKey apiKey) {
        
        super(apiKey, null);
    }
    
    public InformationListRequestV2(Parcel in) {
        super(in);
    }

    @Override
    public PrcmInformationList load(int sinceId) throws ApiAccessException,
            PrcmException, AuthorizationRequiredException {
        
        // sinceId is passed to AppApi unchanged, and the key comes from the parent through
        // getApiKey.
        return AppApi.informationList(getApiKey(), sinceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written beyond the parent state because this class has no fields of its own,
        // matching the Parcel constructor, which only calls super.
        super.writeToParcel(dest, flags);
    }

    private static class CreatorInformationListRequestV2 implements Parcelable.Creator<InformationListRequestV2> {

        @Override
        public InformationListRequestV2[] newArray(int size) {
            return new InformationListRequestV2[size];
        }

        @Override
        public InformationListRequestV2 createFromParcel(Parcel source) {
            return new InformationListRequestV2(source);
        }
    }

    public static final Parcelable.Creator<InformationListRequestV2> CREATOR = new CreatorInformationListRequestV2();

    @Override
    public boolean canEqual(Object other) {
        return other instanceof InformationListRequestV2;
    }

    /**
     * canEqual is called on other with this as the argument, so a subclass that overrides canEqual
     * to reject this type makes equality false in both directions, which keeps equals symmetric.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InformationListRequestV2)) return false;
        InformationListRequestV2 other = (InformationListRequestV2) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    public int hashCode() {
        // Starting from 1 and multiplying by 59 gives 59 + super.hashCode(); for example, a parent
        // hash of 10 yields 69. Equal requests have equal parent hashes, so their hashes match.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        return result;
    }
}
