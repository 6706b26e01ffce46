/*
 * Holds a list of PrcmInformation items together with a since id, exposes them through the
 * SinceListResultInterface accessors, and lets Android pass them between components as a
 * Parcelable. writeToParcel writes the list first and then the int, and the Parcel constructor
 * reads them back in that same order, so the two methods must change together. The list given to
 * the public constructor is stored as is, and getAt, getCount and getObjects all read straight
 * from it.
 */
package jp.lanmezo.android.prcm.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

/**
 * Prcmインフォメーションのリスト
 */
public final class PrcmInformationList implements SinceListResultInterface<PrcmInformation>, Parcelable {

    /**
     * Android rebuilds instances from a Parcel through this CREATOR, which calls the Parcel
     * constructor.
     */
    public static final Creator<PrcmInformationList> CREATOR = new Creator<PrcmInformationList>() {
        public PrcmInformationList createFromParcel(Parcel in) {
            return new PrcmInformationList(in);
        }

        public PrcmInformationList[] newArray(int size) {
            return new PrcmInformationList[size];
        }
    };

    private final List<PrcmInformation> prcmInformations;
    private final int sinceId;

    public PrcmInformationList(List<PrcmInformation> prcmInformations, int sinceId) {
        this.prcmInformations = prcmInformations;
        this.sinceId = sinceId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PrcmInformationList)) return false;
        final PrcmInformationList other = (PrcmInformationList) o;
        // Two lists are equal only when their since ids match and their lists are equal; a null
        // list equals only another null list.
        if (getSinceId() != other.getSinceId()) return false;
        List<PrcmInformation> prcmInformations = getPrcmInformations();
        java.util.List<PrcmInformation> other$PrcmInformations = other.getPrcmInformations();
        if (prcmInformations == null ? other$PrcmInformations != null : !prcmInformations.equals(other$PrcmInformations)) return false;
        return true;
    }

    @Override
    public PrcmInformation getAt(int i) {
        // The underlying list throws when i is outside 0 to getCount()-1.
        return prcmInformations.get(i);
    }

    @Override
    public int getCount() {
        return prcmInformations.size();
    }

    @Override
    public List<PrcmInformation> getObjects() {
        return prcmInformations;
    }

    public List<PrcmInformation> getPrcmInformations() {
        return prcmInformations;
    }

    public int getSinceId() {
        return sinceId;
    }

    @Override
    public int getTotal() {
        // No real total is kept, so -1 is returned in every case.
        return -1;
    }

    public int getSince() {
        // Returns the same field as getSinceId.
        return sinceId;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // Uses the same two fields as equals with prime 59 and 43 for a null list, so equal
        // objects hash alike; for example, since id 5 with a null list gives (1*59+5)*59+43 =
        // 3819.
        result = result * PRIME + getSinceId();
        List<PrcmInformation> prcmInformations = getPrcmInformations();
        result = result * PRIME + (prcmInformations == null ? 43 : prcmInformations.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PrcmInformationList(prcmInformations=" + getPrcmInformations() + ", sinceId=" + getSinceId() + ")";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int i) {
        dest.writeList(prcmInformations);
        dest.writeInt(sinceId);
    }

    public PrcmInformationList(Parcel in) {
        // readList fills a new ArrayList using PrcmInformation's class loader to rebuild the
        // elements, so an instance read from a Parcel holds an ArrayList.
        prcmInformations = new ArrayList<PrcmInformation>();
        in.readList(prcmInformations, PrcmInformation.class.getClassLoader());
        sinceId = in.readInt();
    }
}
