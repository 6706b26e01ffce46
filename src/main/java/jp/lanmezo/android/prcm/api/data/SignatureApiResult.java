/*
 * Holds a pid, a time and a signature read from a JSON node, and carries them between Android
 * components as a Parcelable.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

public class SignatureApiResult implements Parcelable {


	public int pid;
	/** リクエスト時点でのUNIX時間 */
	public int t;
	/** 署名 */
	public String s;


	/**
	 * Reads the three keys from the root node; Jackson's get returns null for a missing key, so
	 * the asInt or asText call that follows then throws.
	 */
	public SignatureApiResult(JsonNode root) {
		this.pid = root.get("pid").asInt();
		this.t = root.get("t").asInt();
		this.s = root.get("s").asText();
	}

	public static final Parcelable.Creator<SignatureApiResult> CREATOR = new CreatorSignatureApiResult();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The write order pid, t, s must match the read order in the Parcel constructor, or the
		// fields come back mixed up.
		p.writeInt(this.pid);
		p.writeInt(this.t);
		p.writeString(this.s);
	}
	

	public SignatureApiResult(Parcel p) {
		this.pid = p.readInt();
		this.t = p.readInt();
		this.s = p.readString();
	}
	
	public static class CreatorSignatureApiResult implements Parcelable.Creator<SignatureApiResult> {

		private CreatorSignatureApiResult() {
		}
		public SignatureApiResult createFromParcel(Parcel p) {
			return new SignatureApiResult(p);
		}
		public SignatureApiResult[] newArray(int size) {
			return new SignatureApiResult[size];
		}
	}
}
