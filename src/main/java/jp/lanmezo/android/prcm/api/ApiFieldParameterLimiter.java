/*
 * Keeps a tree of Holder nodes, each with an isAll flag and a map of children, and serialises it
 * to nested JSON. At each level "*":"*" selects every field, and a key mapped to "*" or to an
 * object selects that field. The root instance owns the tree, while get(key) returns a view that
 * stores only its parent and key and finds its Holder again on every call, creating it on first
 * use. Only a root can be parcelled.
 */
package jp.lanmezo.android.prcm.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON value of the "fields" request parameter, which limits the fields the API returns.
 */
public class ApiFieldParameterLimiter implements Parcelable {

	private static final String KEY_STAR = "*";
	private static final String ALL_VALUE = "*";

	/**
	 * Non-null only on a root; views have parent and myKey set instead, and equality, hashing and
	 * parcelling all use rootMap.
	 */
	private final Holder rootMap;
	private final ApiFieldParameterLimiter parent;
	private final String myKey;

	/**
	 * HashMap.put replaces any child already under that key, dropping its subtree. On an empty
	 * root, addAll("total") serialises to {"total":"*"}.
	 */
	public Holder addAll(String key) {
		return getHolder().add(key, true);
	}

	/**
	 * A child that is not all and has no children of its own emits nothing in the JSON until
	 * something is added beneath it.
	 */
	public Holder addEmpty(String key) {
		return getHolder().add(key, false);
	}

	public void defaultAll() {
		getHolder().isAll = true;
	}

	public void defaultEmpty() {
		getHolder().isAll = false;
	}

	/**
	 * True only when the flag is set and the node has no children; a node with defaultAll plus one
	 * child is not reported as all.
	 */
	public boolean isAll() {
		return getHolder().isAll && getHolder().map.isEmpty();
	}

	/**
	 * No Holder is created here; the child appears the first time a method is called on the
	 * returned view.
	 */
	public ApiFieldParameterLimiter get(final String key) {
		return new ApiFieldParameterLimiter(this, key);
	}

	/**
	 * Starts with an empty selection, so only fields added later are requested.
	 */
	public ApiFieldParameterLimiter() {
		this(false);
	}

	public ApiFieldParameterLimiter(final boolean isAll) {
		rootMap = new Holder(isAll);
		parent = null;
		myKey = null;
	}

	private ApiFieldParameterLimiter(final ApiFieldParameterLimiter parent, final String key) {
		this.rootMap = null;
		this.parent = parent;
		this.myKey = key;
	}

	/**
	 * A missing child is created with its parent's isAll. With an empty root,
	 * get("user").addAll("name") creates "user" as not all, and the result serialises to
	 * {"user":{"name":"*"}}.
	 */
	private Holder getChildHolder(final String name) {
		final Holder holder = this.getHolder();

		final Holder childHolder = holder.get(name);
		if (childHolder != null) {
			return childHolder;
		} else {
			return holder.add(name, holder.isAll);
		}
	}

	/**
	 * Walks up the parent chain one step per nesting level, creating any missing nodes on the way.
	 */
	private Holder getHolder() {
		if (this.parent != null) {
			return this.parent.getChildHolder(this.myKey);
		} else {
			return this.rootMap;
		}
	}

	@Override
	public String toString() {
		try {
			return getHolder().toJson().toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject toJson() throws JSONException {
		return getHolder().toJson();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A view cannot be parcelled and throws; only the root's tree is written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (this.parent != null) {
			throw new IllegalStateException();
		}
		dest.writeParcelable(rootMap, flags);
	}

	public ApiFieldParameterLimiter(Parcel in) {
		rootMap = in.readParcelable(Holder.class.getClassLoader());
		parent = null;
		myKey = null;
	}

	public static final Creator<ApiFieldParameterLimiter> CREATOR = new Creator<ApiFieldParameterLimiter>() {
		public ApiFieldParameterLimiter createFromParcel(Parcel in) {
			return new ApiFieldParameterLimiter(in);
		}

		public ApiFieldParameterLimiter[] newArray(int size) {
			return new ApiFieldParameterLimiter[size];
		}
	};

	/**
	 * One node of the field tree.
	 */
	public static final class Holder implements Parcelable {

		final HashMap<String, Holder> map;
		boolean isAll;

		public Holder(boolean isAll) {
			this.map = new HashMap<String, Holder>();
			this.isAll = isAll;
		}

		public Holder add(final String key, final boolean isAll) {
			final Holder holder = new Holder(isAll);
			this.map.put(key, holder);
			return holder;
		}

		public Holder get(final String name) {
			return this.map.get(name);
		}

		/**
		 * Top-level form: it always returns an object, and an empty node that is not all gives {}.
		 */
		public JSONObject toJson() throws JSONException {
			final JSONObject node = new JSONObject();
			if (this.isAll) {
				node.put(KEY_STAR, ALL_VALUE);
			}
			for (Map.Entry<String, Holder> entry : this.map.entrySet()) {
				final String key = entry.getKey();
				entry.getValue().toJson(key, node);
			}
			return node;
		}

		/**
		 * Nested form: a leaf that is all writes key:"*", a leaf that is not all is omitted, and a
		 * node with children writes an object that holds "*":"*" when it is all.
		 */
		private void toJson(final String key, final JSONObject parent) throws JSONException {
			if (this.map.isEmpty()) {
				if (this.isAll) {
					parent.put(key, ALL_VALUE);
				}
			} else {
				final JSONObject node = new JSONObject();
				if (this.isAll) {
					node.put(KEY_STAR, ALL_VALUE);
				}
				for (Map.Entry<String, Holder> entry : this.map.entrySet()) {
					final String innerKey = entry.getKey();
					entry.getValue().toJson(innerKey, node);
				}
				parent.put(key, node);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof Holder)) return false;
			Holder other = (Holder) o;
			if (this.isAll != other.isAll) return false;
			if (this.map == null ? other.map != null : !this.map.equals(other.map)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			result = result * PRIME + (this.isAll ? 79 : 97);
			result = result * PRIME + (this.map == null ? 43 : this.map.hashCode());
			return result;
		}

		/**
		 * Writes the map and then the flag; Holder(Parcel) must read them back in this same order.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeMap(map);
			dest.writeInt(isAll ? 1 : 0);
		}

		/**
		 * Reading the map with Holder's class loader rebuilds the nested Holders.
		 */
		public Holder(Parcel in) {
			map = new HashMap<String, Holder>();
			in.readMap(map, Holder.class.getClassLoader());
			isAll = in.readInt() == 1;
		}

		public static final Creator<Holder> CREATOR = new Creator<Holder>() {
			public Holder createFromParcel(Parcel in) {
				return new Holder(in);
			}

			public Holder[] newArray(int size) {
				return new Holder[size];
			}
		};
	}

	/**
	 * Compares only rootMap, so two roots are equal when their whole trees match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ApiFieldParameterLimiter)) return false;
		ApiFieldParameterLimiter other = (ApiFieldParameterLimiter) o;
		if (!other.canEqual(this)) return false;
		if (this.rootMap == null ? other.rootMap != null : !this.rootMap.equals(other.rootMap)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + (this.rootMap == null ? 43 : this.rootMap.hashCode());
		return result;
	}

	public boolean canEqual(Object other) {
		return other instanceof ApiFieldParameterLimiter;
	}
}
