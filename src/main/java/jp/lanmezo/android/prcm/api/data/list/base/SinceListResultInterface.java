/*
 * Contract for list results paged by a since value, giving items by position, their count, the
 * full list, the since value and a total.
 */
package jp.lanmezo.android.prcm.api.data.list.base;

import java.util.List;

/**
 * since_idの概念を持っているリスト結果を表すインターフェース
 *
 * @param <ObjectType> リストのアイテムの型
 */
public interface SinceListResultInterface<ObjectType> {

	public abstract ObjectType getAt(final int position);

	public abstract int getCount();

	public abstract List<ObjectType> getObjects();

	public abstract int getSince();

	public abstract int getTotal();

}
