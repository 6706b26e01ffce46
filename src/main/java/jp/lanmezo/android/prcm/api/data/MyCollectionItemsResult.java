/*
 * Holds one page of a collection's items parsed from JSON, together with the overall count and a
 * cursor for the next page. Items are parsed in order into a list that getAt and getObjects expose
 * directly. getPictures turns the page into a MyCollectionPicturesResult with the same total and
 * since values, and it fails if any item lacks its picture.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;

public class MyCollectionItemsResult implements SinceListResultInterface<MyCollectionItemResult>, Parcelable {

	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter p) {
		p.addAll("count");
		MyCollectionItemResult.addRequiredApiFieldParameters(p.get("items"));
		p.addAll("pager");
	}

	private final int collectionId;
	/**
	 * Taken from the "count" field, so it can differ from getCount, which counts only the items on
	 * this page.
	 */
	final int total;
	private final ArrayList<MyCollectionItemResult> objects = new ArrayList<MyCollectionItemResult>();

	private final int since;

	public MyCollectionItemsResult(final int collectionId, JsonNode jsonNode) throws ApiIllegalMessageFormatException {
		this.collectionId = collectionId;

		this.total = jsonNode.get("count").asInt();

		JsonNode items = jsonNode.get("items");
		int size = items.size();
		// Items keep their JSON array order. Any item whose id is missing stops construction with
		// a NullPointerException.
		for(int i = 0; i < size; ++i) {
			this.objects.add(new MyCollectionItemResult(items.get(i)));
		}

		// A next value of -1 is stored as 0, and any other value is kept as it is. For example,
		// next 40 gives since 40, and next -1 gives since 0.
		int since = jsonNode.get("pager").get("next").asInt();
		if (since != -1) {
			this.since = since;
		} else {
			this.since = 0;
		}
	}

	public int getCollectionId() {
		return this.collectionId;
	}

	public int getCount() {
		return this.objects.size();
	}

	/**
	 * Copies pictures in item order. The first item without a picture stops the copy with
	 * ApiResultReducedException, so no partial result is returned.
	 */
	public MyCollectionPicturesResult getPictures() throws ApiResultReducedException {
		PictureDetailList pictures = new PictureDetailList();
		for (MyCollectionItemResult object : objects) {
			pictures.add(object.getPicture());
		}
		return new MyCollectionPicturesResult(this.total, pictures, this.since);
	}

	@Override
	public int getSince() {
		return this.since;
	}

	@Override
	public int getTotal() {
		return this.total;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.collectionId);
		dest.writeInt(this.total);

		// The item count is written before the items so the Parcel constructor knows how many to
		// read.
		int cnt = this.objects.size();
		dest.writeInt(cnt);
		for(int i = 0; i < cnt; ++i) {
			dest.writeParcelable(this.objects.get(i), flags);
		}

		dest.writeInt(this.since);
	}

	@Override
	public MyCollectionItemResult getAt(final int index) {
		return this.objects.get(index);
	}

	@Override
	public ArrayList<MyCollectionItemResult> getObjects() {
		// Returns the internal list itself, so a caller's changes affect getAt, getCount and
		// getPictures.
		return this.objects;
	}

	/**
	 * Reads in writeToParcel order: collection id, total, item count, the items, then since.
	 */
	public MyCollectionItemsResult(Parcel in) {
		this.collectionId = in.readInt();
		this.total = in.readInt();

		int cnt = in.readInt();
		for(int i = 0; i < cnt; ++i) {
			this.objects.add((MyCollectionItemResult) in.readParcelable(MyCollectionItemResult.class.getClassLoader()));
		}

		this.since = in.readInt();
	}

	public static final Parcelable.Creator<MyCollectionItemsResult> CREATOR = new CreatorMyCollectionItemsResult();
	static public class CreatorMyCollectionItemsResult implements Parcelable.Creator<MyCollectionItemsResult> {

		private CreatorMyCollectionItemsResult() {
		}

		@Override
		public MyCollectionItemsResult createFromParcel(Parcel source) {
			return new MyCollectionItemsResult(source);
		}

		@Override
		public MyCollectionItemsResult[] newArray(int size) {
			return new MyCollectionItemsResult[size];
		}
	}

}
