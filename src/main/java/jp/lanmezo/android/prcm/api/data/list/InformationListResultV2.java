/*
 * Holds the paged notice-list result on top of ListResultV2, pairing PrcmInformation items with an
 * InformationListRequestV2 that does the loading. Construction from an API key creates that
 * request. The Parcel constructor and writeToParcel delegate fully to ListResultV2 because this
 * class adds no fields, and CREATOR rebuilds instances from a Parcel.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.json.PrcmInformation;

/**
 * お知らせ一覧の取得APIのレスポンス。
 */
public class InformationListResultV2 extends ListResultV2<PrcmInformation, InformationListRequestV2> {
    

    
    public InformationListResultV2(ApiAccessKey apiKey){
        
        // A new request is built for each result, so each result owns its own request made from
        // the given key.
        super(new InformationListRequestV2(apiKey));
    }

    public InformationListResultV2(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing extra is written, matching the Parcel constructor, which only calls super.
        super.writeToParcel(dest, flags);
    }

    private static class CreatorInformationListResultV2 implements Parcelable.Creator<InformationListResultV2> {

        @Override
        public InformationListResultV2[] newArray(int size) {
            return new InformationListResultV2[size];
        }

        @Override
        public InformationListResultV2 createFromParcel(Parcel source) {
            return new InformationListResultV2(source);
        }
    }

    public static final Parcelable.Creator<InformationListResultV2> CREATOR = new CreatorInformationListResultV2();
}
