/*
 * Requests the pictures for a fixed list of gazo ids. Each constructor copies or wraps the ids
 * into an unmodifiable LongList. load fetches every picture one by one through PictureApi.get and
 * returns them in a single result whose count is the number of ids. The id list is parceled with
 * Java serialization after the superclass state. It takes part in equals and hashCode.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailList;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.apache.commons.collections.primitives.ArrayLongList;
import org.apache.commons.collections.primitives.LongIterator;
import org.apache.commons.collections.primitives.LongList;

import org.apache.commons.collections.primitives.decorators.UnmodifiableLongList;

@EqualsAndHashCode(callSuper = true)
public class GazoIdListPicsRequestV2 extends PicturesListRequestV2 {
    public static final Parcelable.Creator<GazoIdListPicsRequestV2> CREATOR = new CreatorGazoIdListPicsRequestV2();
    /**
     * Read-only after construction; the getter exposes the unmodifiable wrapper.
     */
    @Getter
    private final LongList gazoIdList;

    public GazoIdListPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, List<Long> gazoIdList) {
        super(apiKey, apiFieldParameterLimiter);

        // Copies the boxed ids into a new primitive list; a null element fails while being
        // unboxed.
        LongList builder = new ArrayLongList(gazoIdList.size());
        for (Long gazoId : gazoIdList) {
            builder.add(gazoId);
        }

        this.gazoIdList = UnmodifiableLongList.wrap(builder);
    }

    public GazoIdListPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, long[] gazoIdList) {
        super(apiKey, apiFieldParameterLimiter);

        LongList builder = new ArrayLongList(gazoIdList.length);
        for (long gazoId : gazoIdList) {
            builder.add(Long.valueOf(gazoId));
        }

        this.gazoIdList = UnmodifiableLongList.wrap(builder);
    }

    /**
     * Unlike the other two constructors, this one builds no new list; it wraps the caller's list.
     */
    public GazoIdListPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, LongList gazoIdList) {
        super(apiKey, apiFieldParameterLimiter);

        this.gazoIdList = UnmodifiableLongList.wrap(gazoIdList);
    }

    public GazoIdListPicsRequestV2(Parcel in) {
        super(in);
        // Read after super(in), matching writeToParcel; the cast expects the object written there.
        this.gazoIdList = (LongList) in.readSerializable();
    }

    /**
     * since is ignored: every call fetches all ids. Example: three ids make three PictureApi.get
     * calls and return PicturesResult(3, list, 0). If any call throws, the exception propagates
     * and the pictures fetched so far are discarded.
     */
    @Override
    public PicturesResult load(int since) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        PictureDetailList list = new PictureDetailList();

        LongIterator iterator = gazoIdList.iterator();
        while (iterator.hasNext()) {
            long gazoId = iterator.next();
            final PictureDetailResult picture = PictureApi.get(getApiKey(), gazoId);
            list.add(picture);
        }

        return new PicturesResult(gazoIdList.size(), list, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the superclass fields, the same order the Parcel constructor reads.
        out.writeSerializable((Serializable) this.gazoIdList);
    }

    public static class CreatorGazoIdListPicsRequestV2 implements Parcelable.Creator<GazoIdListPicsRequestV2> {
        private CreatorGazoIdListPicsRequestV2() {}

        @Override
        public GazoIdListPicsRequestV2 createFromParcel(Parcel parcel) {
            return new GazoIdListPicsRequestV2(parcel);
        }

        @Override
        public GazoIdListPicsRequestV2[] newArray(int i) {
            return new GazoIdListPicsRequestV2[i];
        }
    }
}
