/*
 * Holds a talk category's id, its name and an optional ordered map from sub-category ids to names,
 * built from a JSON node or a Parcel. Parsing keeps the order of the sub_categories array. When
 * that key is absent the map stays null, and writeToParcel and the Parcel constructor encode that
 * null as a size of -1 so it survives the round trip.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public final class TalkCategoryResult implements Parcelable {

	private int id;
	private String name;
	private LinkedHashMap<Integer, String> subCategories = null;
	
	public TalkCategoryResult(JsonNode root) 
		throws ApiIllegalMessageFormatException {
		this.parse(root);
	}
	
	private void parse(JsonNode root) 
		throws ApiIllegalMessageFormatException {
		this.id = root.get("id").asInt();
		this.name = root.get("name").asText();
		if ( root.has("sub_categories") ) {
			JsonNode subCatNodes = root.get("sub_categories");
			// Each array element gives one id and one name; a repeated id keeps the later name but
			// the earlier position.
			this.subCategories = new LinkedHashMap<Integer, String>(subCatNodes.size());
			for (int i=0; i < subCatNodes.size(); i++) {
				this.subCategories.put(
					subCatNodes.get(i).get("id").asInt(),
					subCatNodes.get(i).get("name").asText()
				);
			}
		}
	}
	
	public int getId(){
		return this.id;
	}
	
	public String getName(){
		return this.name;
	}
	
	public LinkedHashMap<Integer, String> getSubCategories() {
		return this.subCategories;
	}
	
    public static final Parcelable.Creator<TalkCategoryResult> CREATOR
    			= new CreatorTalkCategoryResult();

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int i) {
		p.writeInt(this.id);
		p.writeString(this.name);		
		// -1 marks a category without sub categories
		if (this.subCategories == null) {
			p.writeInt(-1);
			return;
		}
		// Example: two sub categories write 2, then id, name, id, name, which the Parcel
		// constructor reads back in the same order.
		p.writeInt(this.subCategories.size());
		for (Map.Entry<Integer, String> entry : this.subCategories.entrySet()) {
			p.writeInt(entry.getKey());
			p.writeString(entry.getValue());
		}
	}

    public TalkCategoryResult(Parcel p) {
    	this.id = p.readInt();
    	this.name = p.readString();
    	final int size = p.readInt();
    	// A size of -1 means there are no sub categories, so the map stays null, as on the JSON
    	// path.
    	if (size < 0) {
    		return;
    	}
    	this.subCategories = new LinkedHashMap<Integer, String>(size);
    	for (int i=0; i < size; i++) {
    		final int key = p.readInt();
    		final String value = p.readString();
    		this.subCategories.put(key, value);
    	}
    }
    
    public TalkCategoryResult(TalkCategoryResult src) {
    	this.id = src.id;
    	this.name = src.name;
    	// The map reference is shared, not copied, so a change made through either object shows in
    	// both.
    	this.subCategories = src.subCategories;
    }
    
    public static class CreatorTalkCategoryResult 
    		implements Parcelable.Creator<TalkCategoryResult> {
    	
    	private CreatorTalkCategoryResult() {
    		
    	}

		public TalkCategoryResult createFromParcel(Parcel p) {
			return new TalkCategoryResult(p);
		}

		public TalkCategoryResult[] newArray(int size) {
			return new TalkCategoryResult[size];
		}
    	
    }
}
