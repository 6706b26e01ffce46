/*
 * Backs a grid with a ListResultV2 and, while the list still lacks some of its data, appends one
 * extra loading cell after the loaded items. A listener registered in the constructor claims that
 * trailing position. Drawing that cell asks the list to load its next page, so scrolling to the
 * end drives paging.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.view.ListLoadingMessageView;

public class ListResultGridAdapterV2<ResultType extends ListResultV2<?,?>> extends GridListAdapterV2 {
	
	/**
	 * データリスト
	 */
	private final ResultType list;
	
	/**
	 * コンストラクタ
	 * @param context context
	 * @param list リスト
	 */
	public ListResultGridAdapterV2(Context context,final ResultType list){
		super(context);
		this.list = list;
		addViewListener(new ListLoadingMessageViewAdapterViewListener());
		
	}
	
	@Override
	public int getCount() {
		final ResultType list = getList();
		// The extra 1 is the loading cell. For example, 20 loaded items with more on the server
		// give 21 cells, and position 20 is the loading cell.
		return list.localSize() + ((list.isHasAllData())?0:1);
	}

	@Override
	public Object getItem(int position) {
		//リストの値を返す
		return (position < getList().localSize())?getList().getAt(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The loading cell and any null entry both get id 0.
		return (position < getList().localSize())?( (getList().getAt(position) == null)?0:getList().getAt(position).getDataId()):0;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * リストの取得
	 * @return
	 */
	public ResultType getList()
	{
		return list;
	}
	
	/**
	 * さらに読み込む操作をサポートするリスト<br>
	 * リストの最後に ActivityIndicator表示のみのセルを出す<br>
	 * ただしリスト全量を取得済み場合は表示しない
	 *
	 */
	public class ListLoadingMessageViewAdapterViewListener implements AdapterViewListener<ListLoadingMessageView>{
		private ListLoadingMessageViewAdapterViewListener() {}

		@Override
		public boolean onTestViewType(int position) {
			// Matches only positions past the loaded items, and only while the list is incomplete,
			// which agrees with the extra cell counted in getCount.
			return (position >= getList().localSize() && !getList().isHasAllData());
		}

		@Override
		public ListLoadingMessageView getView(int position,
				View convertView, ViewGroup parent) {
			// Called every time the loading cell is drawn. A convertView is reused only when it is
			// already a ListLoadingMessageView.
			getList().loadNextBySinceId();
			return  (convertView instanceof ListLoadingMessageView)?(ListLoadingMessageView)convertView:
			new ListLoadingMessageView(getContext());
		}
		
	}
	
}
