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

import nf.c_2;
import nf.i_2;
import nf.j_2;
import nf.n_2;

import of.e_2;

/**
 * Equality covers gazoIdList as well as the base fields.
 */
@EqualsAndHashCode(callSuper = true)
public class GazoIdListPicsRequestV2 extends PicturesListRequestV2 {
    public static final Parcelable.Creator<GazoIdListPicsRequestV2> CREATOR = new CreatorGazoIdListPicsRequestV2();
    @Getter
    private final j_2 gazoIdList;

    /**
     * The ids go into a new builder in their given order, so later changes to the caller's list do
     * not reach this request.
     */
    public GazoIdListPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, List<Long> gazoIdList) {
        super(apiKey, apiFieldParameterLimiter);

        n_2 builder = new c_2(gazoIdList.size());
        for (Long gazoId : gazoIdList) {
            builder.a(gazoId);
        }

        this.gazoIdList = e_2.e(builder);
    }

    public GazoIdListPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, long[] gazoIdList) {
        super(apiKey, apiFieldParameterLimiter);

        n_2 builder = new c_2(gazoIdList.length);
        for (long gazoId : gazoIdList) {
            builder.a(Long.valueOf(gazoId));
        }

        this.gazoIdList = e_2.e(builder);
    }

    public GazoIdListPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, j_2 gazoIdList) {
        super(apiKey, apiFieldParameterLimiter);

        this.gazoIdList = e_2.e(gazoIdList);
    }

    public GazoIdListPicsRequestV2(Parcel in) {
        super(in);
        // Read back with a cast. writeToParcel casts the same field to Serializable, so the stored
        // instance must be serializable.
        this.gazoIdList = (j_2) in.readSerializable();
    }

    /**
     * since is ignored, and every call fetches every id with its own request, in list order. Three
     * ids mean three PictureApi.get calls and a total of 3.
     */
    @Override
    public PicturesResult load(int since) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        PictureDetailList list = new PictureDetailList();

        i_2 iterator = gazoIdList.iterator();
        while (iterator.hasNext()) {
            long gazoId = iterator.next();
            // An exception from any single fetch aborts the whole load, and no partial list is
            // returned.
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
