/*
 * Keeps pages of list results keyed by sinceId and chains them into one ordered list: iteration,
 * getFirst and getLast start at firstSinceId and follow each page's nextSinceId. findPosition maps
 * a global item index to a page and offset and caches the answer. reduceData bounds memory by
 * making loaded pages virtual, so they keep only their counts. A short history of recently added
 * or looked-up sinceIds decides which pages stay loaded. When parcelled, only page sizes and links
 * are written.
 */
package jp.lanmezo.android.prcm.api.data.list.base;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.lanmezo.android.prcm.util.CollectionUtil;

public class OnceResultList implements Iterable<OnceResult>, Collection<OnceResult>, Parcelable {

	public static final Parcelable.Creator<OnceResultList> CREATOR = new Parcelable.Creator<OnceResultList>() {
		public OnceResultList createFromParcel(Parcel in) {
			return new OnceResultList(in);
		}

		public OnceResultList[] newArray(int size) {
			return new OnceResultList[size];
		}
	};

	public boolean hasAllData = false;

	public int totalCount = 0;

	/**
	 * Key: index, Value: position<br>
	 * indexからposition(今何ページ目の何番目)を調べるためのハッシュ
	 */
	protected SparseArray<Position> positionMap = new SparseArray<Position>();

	/**
	 * リストにある画像の総数
	 */
	private int mPicsCount = -1;

	/**
	 * Index order here is ascending sinceId, which toArray, the parcel writer and reduceData use
	 * instead of chain order.
	 */
	private SparseArray<OnceResult> storage = new SparseArray<OnceResult>();

	/**
	 * 新しく足された順に入っている。上限などを越えた場合に古いものから順に捨てていく
	 */
	private List<Integer> accessHistories = Collections.synchronizedList(new LinkedList<Integer>() {
		private static final long serialVersionUID = 2864857116002977321L;

		@Override
		public boolean add(Integer object) {
			// The oldest entry is dropped once more than 11 are held, so the history keeps at most
			// the 12 newest sinceIds.
			if (size() > 11) {
				removeFirst();
			}
			return super.add(object);
		}
	});

	private int firstSinceId;

	public boolean addAll(Collection<? extends OnceResult> collection) {
		synchronized (collection) {
			for (OnceResult o : collection) {
				if (o == null)
					continue;
				add(o);
			}
		}
		return true;
	}

	/**
	 * @param sinceId
	 * @param objects
	 */
	public void add(int sinceId, ArrayList<?> objects, int nextSinceId) {
		add(new OnceResult(sinceId, objects, nextSinceId));
	}

	@Override
	public boolean add(OnceResult object) {
		// The first page added to an empty list becomes the chain head; later adds leave it in
		// place.
		if (isEmpty()) {
			firstSinceId = object.getSinceId();
		}
		// Adding counts as an access, so a freshly added page is in the history that reduceData
		// preserves.
		accessHistories.add(object.getSinceId());
		// 既に同じsinceIdのデータが存在した場合
		if (storage.get(object.sinceId) != null) {
			// 前のデータのnextSinceIdを引き継ぐ
			if (!object.isVirtual()) {
				// A replacement for an existing sinceId takes over the stored page's nextSinceId,
				// so reloading a page does not cut the chain.
				object = new OnceResult(object.sinceId, object.getObjects(), storage.get(object.sinceId).nextSinceId);
			} else {
				object = new OnceResult(object.sinceId, object.size(), storage.get(object.sinceId).nextSinceId);
			}
		}

		// 同じデータを持っていなければ追加してtrue
		if (storage.get(object.getSinceId()) != object) {
			storage.put(object.getSinceId(), object);
			// Any stored change marks the cached total as stale for objectsCount.
			this.mPicsCount = -1;
			return true;
		}
		return false;
	}

	public synchronized void clear() {
		accessHistories.clear();
		positionMap.clear();
		storage.clear();
		this.totalCount = 0;
		this.mPicsCount = -1;
		this.hasAllData = false;
	}

	public boolean contains(Object object) {
		if (!(object instanceof OnceResult)) {
			return false;
		}

		// SparseArray.indexOfValue compares with ==, so only the same instance counts, not an
		// equal page.
		return storage.indexOfValue((OnceResult)object) >= 0 ? true : false;
	}

	public synchronized boolean containsAll(Collection<?> collection) {
		synchronized (collection) {
			for (Object o : collection) {
				if (!contains(o)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * since_id からOnceResultを取り出せるか否かを返す<br>
	 * 
	 * @param since_id
	 * @return
	 */
	public boolean containsSinceId(int since_id){
		// Goes through getBySinceId, so the check itself is recorded in the access history.
		return getBySinceId(since_id) != null;
	}

	public Position findPosition(int index) {
		Position pos = positionMap.get(index);
		if (pos != null) {
			return pos;
		}
		// Walks pages in chain order, summing sizes; virtual pages still report their stored size,
		// so indexes stay stable after reduction. Example: pages of 20 and 20 items and index 25
		// give the second page with offset 5. Empty pages are skipped, and an index past the end
		// returns null.
		int count = 0;
		for (OnceResult r : this) {
			if (count + r.size() > index && r.size() != 0) {
				pos = new Position(r.getSinceId(), index - count);
				positionMap.append(index, pos);
				return pos;
			}
			count += r.size();
		}
		return null;
	}

	/**
	 * since_idからそれに対応するOnceResultを取り出す
	 * 
	 * @param since_id
	 * @return
	 */
	public OnceResult getBySinceId(int since_id) {
		// Every lookup is recorded, so pages viewed recently are kept by reduceData.
		accessHistories.add(since_id);
		return storage.get(since_id);
	}

	public OnceResult getFirst() {
		return storage.get(firstSinceId);
	}

	public OnceResult getLast() {
		if (storage.size() <= 0) {
			return null;
		}
		OnceResult nowResult, temp;
		nowResult = getFirst();
		synchronized (storage) {
			for (;;) {
				// Stops at the first nextSinceId not in storage, which is the tail of the loaded
				// chain.
				temp = storage.get(nowResult.getNextSinceId());
				if (temp == null) {
					break;
				}
				nowResult = temp;
			}
		}
		return nowResult;
	}

	public boolean isEmpty() {
		return storage.size() == 0;
	}

	public Iterator iterator() {
		return new Iterator();
	}

	public int objectsCount() {
		// A negative value means the sum is stale; it is recomputed by walking the chain.
		if (this.mPicsCount < 0) {
			this.mPicsCount = 0;
			Iterator it = iterator();
			while (it.hasNext()) {
				OnceResult result = (OnceResult)it.next();
				this.mPicsCount += result.size();
			}
		}
		return this.mPicsCount;
	}

	/**
	 * 指定したaccess履歴、大きすぎるアクセス履歴（リストへのアクセスを想定して）をもとにデータを削減する
	 * 
	 * @param currentSinceId
	 *            削減しないデータのsinceId
	 */
	public final void reduceData(int currentSinceId) {
		ArrayList<Integer> newList = new ArrayList<Integer>();
		// Preserves the current page plus every sinceId in the access history, with a limit of 10
		// loaded pages.
		newList.add(currentSinceId);
		newList.addAll(accessHistories);
		reduceData(newList, 10);
	}

	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	public int size() {
		return storage.size();
	}

	@Override
	public Object[] toArray() {
		int count = storage.size();
		OnceResult[] array = new OnceResult[count];
		for (int i = 0; i < count; i++) {
			array[i] = storage.valueAt(i);
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T>T[] toArray(T[] a) {
		T[] array = a;
		int count = storage.size();
		if (a.length < count) {
			array = (T[])Array.newInstance(a.getClass().getComponentType(), count);
		}
		System.arraycopy(toArray(), 0, array, 0, count);
		if (array.length > count) {
			array[count] = null;
		}
		return array;
	}

	/**
	 * 指定したaccess履歴、大きすぎるアクセス履歴（リストへのアクセスを想定して）をもとにデータを削減する<br>
	 * 
	 * @param currentSinceId
	 *            削減しないデータのsinceId
	 * @param limit
	 *            リストの上限
	 */
	public final void reduceData(int currentSinceId, int limit) {
		ArrayList<Integer> tmp = new ArrayList<Integer>();
		tmp.add(currentSinceId);
		// Unlike the single-argument form, the access history is not added to the preserved set
		// here.
		reduceData(tmp, limit);
	}

	/**
	 * 指定したaccess履歴、大きすぎるアクセス履歴（リストへのアクセスを想定して）をもとにデータを削減する<br>
	 * 
	 * @param preserves
	 *            削減しないデータ
	 */
	public final void reduceData(ArrayList<Integer> preserves) {
		final ArrayList<Integer> newList = new ArrayList<Integer>(preserves);
		newList.addAll(accessHistories);
		reduceData(newList, 10);
	}

	public synchronized final void reduceData(ArrayList<Integer> preserves, int limit) {
		ArrayList<Integer> list = CollectionUtil.newArrayList();

		int size = storage.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			OnceResult r = storage.valueAt(i);
			if (r == null || r.isVirtual())
				continue;
			count++;
			if (!preserves.contains(r.getSinceId())) {
				list.add(r.getSinceId());
			}
		}

		// count includes preserved pages too; nothing is reduced while it is within limit.
		if (count <= limit) {
			return;
		}

		// Reduces the first count minus limit candidates in ascending sinceId order, capped by how
		// many exist. Example: 14 loaded, limit 10 and 6 candidates reduce the 4 lowest; with only
		// 2 candidates both go and 12 stay loaded.
		List<Integer> subList = list.subList(0, Math.max(Math.min(count - limit, list.size()), 0));
		for (int s : subList) {
			storage.get(s).reduce();
		}
		positionMap.clear();
	}

	public static class Position {
		final int sinceId;

		final int index;

		public Position(int sinceId, int position) {
			this.sinceId = sinceId;
			this.index = position;
		}
	}

	public class Iterator implements java.util.Iterator<OnceResult> {
		private OnceResult nowResult = null;

		@SuppressLint("UseSparseArrays")
		private final SparseArray<OnceResult> copiedList = storage.clone();

		public Iterator(OnceResult nowResult) {
			this();
			this.nowResult = nowResult;
		}

		public Iterator() {
		}

		@Override
		public boolean hasNext() {
			if (nowResult == null) {
				return !isEmpty();
			}
			return copiedList.get(nowResult.getNextSinceId()) == null ? false : true;
		}

		@Override
		public OnceResult next() {
			if (nowResult == null) {
				// An empty list yields null here instead of throwing NoSuchElementException.
				if (isEmpty()) {
					return null;
				}
				nowResult = copiedList.get(firstSinceId);
			} else {
				nowResult = copiedList.get(nowResult.getNextSinceId());
			}
			return nowResult;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	// **************************************************
	// Parcelable
	// **************************************************

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout: totalCount, page count, firstSinceId, then sinceId, size and nextSinceId for
		// each page in key order, then hasAllData as 1 or 0; the Parcel constructor reads in the
		// same order.
		dest.writeInt(totalCount);
		int size = storage.size();
		dest.writeInt(size);
		dest.writeInt(firstSinceId);
		for (int i = 0; i < size; i++) {
			OnceResult o = storage.valueAt(i);
			dest.writeInt(o.sinceId);
			dest.writeInt(o.size);
			dest.writeInt(o.nextSinceId);
		}
		dest.writeInt(this.hasAllData ? 1 : 0);
	}

	public OnceResultList() {
		super();
	}

	public OnceResultList(Parcel in) {
		super();
		totalCount = in.readInt();
		int size = in.readInt();
		int first = in.readInt();
		for (int i = 0; i < size; i++) {
			// Pages come back virtual, with sizes but no items.
			OnceResult all = new OnceResult(in.readInt(), in.readInt(), in.readInt());
			add(all);
		}
		// Set after the adds because add takes firstSinceId from the first page read, which has
		// the lowest key and need not be the chain head.
		firstSinceId = first;
		this.hasAllData = in.readInt() == 1 ? true : false;
	}
}
