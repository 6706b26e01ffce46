/*
 * Holds one page of list items, the sinceId that fetched it and the nextSinceId of the page after
 * it; reduce drops the items but keeps their count, leaving a virtual page.
 */
package jp.lanmezo.android.prcm.api.data.list.base;

import java.util.List;

import jp.lanmezo.android.prcm.util.Log;

class OnceResult {
	final int sinceId;

	final int nextSinceId;

	int size = 0;

	List<?> objects = null;

	public OnceResult(int sinceId, List<?> objects, int nextSinceId) {
		this.sinceId = sinceId;
		this.nextSinceId = nextSinceId;
		this.size = objects.size();
		this.objects = objects;
	}

	@SuppressWarnings("unchecked")
	public <T>T get(int position) {
		// A virtual page has no items, so get returns null, as it also does for an out-of-range
		// position after logging it.
		if (objects == null) {
			return null;
		}
		try {
			return (T)objects.get(position);
		} catch (IndexOutOfBoundsException e) {
			Log.printStackTrace(e);
			return null;
		}
	}

	public int getNextSinceId() {
		return nextSinceId;
	}

	public List<?> getObjects() {
		return objects;
	}

	public int getSinceId() {
		return sinceId;
	}

	public boolean isVirtual() {
		return objects == null;
	}

	public void reduce() {
		objects = null;
	}

	public int size() {
		if (objects == null) {
			return size;
		}
		return objects.size();
	}

	public OnceResult(int sinceId, int size, int nextSinceId) {
		this.sinceId = sinceId;
		this.nextSinceId = nextSinceId;
		this.size = size;
	}
}
