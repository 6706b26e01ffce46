/*
 * Describes a paged talk search that carries a keyword and a sort code on top of the base
 * request's access key and field limiter, and that can be written to and rebuilt from a Parcel.
 * load fetches one page through TalkApi.searchTalks, starting at the given since position. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them: base state
 * first, then keyword, then sortType. equals and hashCode extend the base versions with sortType
 * and keyword, so two requests with the same base state and the same search parameters compare
 * equal.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TalkSearchListRequestV2 extends ListRequestV2<TalkList> {

    /**
     * Android finds the CREATOR field by reflection when it unparcels an instance, so nothing in
     * this code references it directly.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TalkSearchListRequestV2> CREATOR = new CreatorTalkSearchListRequestV2();

    private final String keyword;
    private final int sortType;

    /**
     * sortType is sent unchanged to the talk search call.
     */
    public TalkSearchListRequestV2(ApiAccessKey apiAccessKey, String keyword, int sortType, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        super(apiAccessKey, apiFieldParameterLimiter);
        this.keyword = keyword;
        this.sortType = sortType;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state must be written first because the Parcel constructor calls super(source)
        // before it reads keyword and sortType.
        super.writeToParcel(dest, flags);
        dest.writeString(keyword);
        dest.writeInt(sortType);
    }

    @Override
    public TalkList load(int since) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // The caller's since value and the limiter from the base class are passed straight
        // through, together with the literal 45 as it stands.
        return TalkApi.searchTalks(apiKey, keyword, sortType, since, 45, getApiFieldParameterLimiter());
    }

    public static class CreatorTalkSearchListRequestV2 implements Parcelable.Creator<TalkSearchListRequestV2> {

        private CreatorTalkSearchListRequestV2() {}

        @Override
        public TalkSearchListRequestV2 createFromParcel(Parcel source) {
            return new TalkSearchListRequestV2(source);
        }

        @Override
        public TalkSearchListRequestV2[] newArray(int size) {
            return new TalkSearchListRequestV2[size];
        }

    }

    /**
     * Reads the fields back in exactly the order that writeToParcel wrote them. Swapping them
     * would put the int into the String slot.
     */
    public TalkSearchListRequestV2(Parcel source) {
        super(source);
        keyword = source.readString();
        sortType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TalkSearchListRequestV2)) return false;
        TalkSearchListRequestV2 other = (TalkSearchListRequestV2) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass narrows canEqual.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        if (this.sortType != other.sortType) return false;
        final Object this$keyword = this.getKeyword();
        final Object other$keyword = other.getKeyword();
        // Null-safe comparison: two null keywords count as equal, and a null keyword never equals
        // a non-null one.
        if (this$keyword == null ? other$keyword != null : !this$keyword.equals(other$keyword)) return false;
        return true;
    }

    @Override
    public boolean canEqual(Object other) {
        return other instanceof TalkSearchListRequestV2;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 59 + this.sortType;
        final Object $keyword = this.getKeyword();
        // A null keyword adds the constant 43, which agrees with equals treating two nulls as
        // equal. For example, base 7, sortType 2 and a null keyword give (7*59+2)*59+43 = 24534.
        result = result * 59 + ($keyword == null ? 43 : $keyword.hashCode());
        return result;
    }

}
