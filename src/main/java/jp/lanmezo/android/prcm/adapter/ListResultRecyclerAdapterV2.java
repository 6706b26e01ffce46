/*
 * Lays out a ListResultV2 in a RecyclerView and mixes in ad cells when a GridAdViewCreator is
 * given. The cell count is cached, so after each list change notifyListChanged must run; it
 * recomputes the head and in-between ad counts and the total. For each position, getItemViewType
 * returns -1 for an ad slot, or the key of the first registered ViewListener whose onTestViewType
 * accepts it. onCreateViewHolder turns that key back into a view. onBindViewHolder hands ad cells
 * to the AdViewListener, and other cells to their ViewListener with the list item found by
 * subtracting the ads before that position.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridAdViewCreator;

public abstract class ListResultRecyclerAdapterV2<ResultType extends ListResultV2<? extends T,?>,T> extends RecyclerView.Adapter<ListResultRecyclerAdapterV2.ListResultViewHolder>{
	
	/**
	 * データリスト
	 * 
	 */
	private final ResultType list;
	private final Context context;
	
	/**
	 * Negative, so it never collides with listener view types, which start at 1.
	 */
	private final int VIEW_TYPE_AD = -1;
	
	/**
	 * Ad slots are position 4, then every ninth position after it (4, 13, 22, ...), leaving 8 list
	 * items between ads.
	 */
	private static final int AD_RATIO = 8;//広告表示比率
	
	private static final int AD_FIX_POSITION = 4;
	
	/**
	 * ListView上でのアイテム更新はこの変数に挿入されたアイテム数を反映させること<br>
	 */
	private int itemCount = 0;
	
	/**
	 * 広告表示フラグ
	 * 
	 */
	private boolean visibleAd;
	
	/**
	 * 広告作成クラス
	 * 
	 */
	private GridAdViewCreator adViewCreator;
	
	/**
	 * 広告カウント
	 * [前方広告,セル間広告]
	 * 
	 */
	private int[] adCount = {0,0};
	
	/**
	 * Keyed 1, 2, 3... in the order of addListener calls.
	 */
	private SparseArray<ViewListener<T>> listeners;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context context
	 * @param list リスト
	 */
	public ListResultRecyclerAdapterV2(Context context,final ResultType list){
		this(context,list,null);
	}
	
	/**
	 * コンストラクタ
	 * adViewCreatorがnull かどうかで広告のON/OFFを表す
	 * 
	 * @param context context
	 * @param list リスト
	 * @param adViewCreator 広告作成クラス
	 */
	public ListResultRecyclerAdapterV2(Context context,final ResultType list,GridAdViewCreator adViewCreator){
		listeners = new SparseArray<>();
		this.context = context;
		this.list = list;
		this.adViewCreator = adViewCreator;
		// Decided once here; later setAdViewCreator calls leave it unchanged.
		this.visibleAd = (adViewCreator != null)?true:false;
	}
	
	
	
	public interface AdViewListener{
		void onBind(RelativeLayout adView);
	}
	
	public interface ViewListener<T>{
		
		boolean onTestViewType(int position);
		
		View onCreateView();
		
		void onBind(View v, T data , int position);
	}
	
	@Override
	public ListResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		if(VIEW_TYPE_AD == viewType){
			//AdView
			return new AdViewHolder(new RelativeLayout(context));
		}else{
			// viewType is the listener's key as produced by getNormalViewType.
			ViewListener<T> listener = listeners.get(viewType);
			return new NormalViewHolder(listener.onCreateView());
		}
		
	}
	
	@Override
	public void onBindViewHolder(ListResultViewHolder holder, int position) {
		if(holder instanceof ListResultRecyclerAdapterV2.AdViewHolder){
			AdViewHolder adViewHolder = (AdViewHolder) holder;
			// With no ad listener the ad cell stays an empty RelativeLayout.
			if(adListener != null){
				adListener.onBind(adViewHolder.adView);
			}
		}else {
			NormalViewHolder viewHolder = (NormalViewHolder) holder;
			ViewListener<T> listener = getViewListener(position);
			// getItem converts the adapter position into a list index by removing the ads counted
			// before it.
			listener.onBind(viewHolder.itemView, getItem(position), position);
		}
	}

	/**
	 * 広告を含めたセル数を返す
	 */
	@Override
	public int getItemCount() {
		// Stays 0 until notifyListChanged first runs, even if the list already holds data.
		return itemCount;
	}
		
	private AdViewListener adListener;
	
	public void setAdListener(AdViewListener adListener){
		this.adListener = adListener;
	}
	
	@Override
	public int getItemViewType(int position) {
		return isAdPosition(position)? VIEW_TYPE_AD : getNormalViewType(position);
	}
	
	

	private int getNormalViewType(int position){
		int count = listeners.size();
		for(int i = 0; i < count ;i++ ){
			ViewListener<T> listener = listeners.valueAt(i);
			if(listener.onTestViewType(position)){
				// i + 1 equals the key, because keys are assigned consecutively from 1 and
				// SparseArray keeps entries in key order.
				return i + 1;
			}
		}
		return count + 1;
	}
	
	private ViewListener<T> getViewListener(int position){
		int count = listeners.size();
		for(int i = 0; i < count ;i++ ){
			ViewListener<T> listener = listeners.valueAt(i);
			if(listener.onTestViewType(position)){
				return listener;
			}
		}
		return listeners.get(0);
	}
	
	/**
	 * The key is the count before insertion plus 1, so keys stay dense and in add order.
	 */
	public void addListener(ViewListener<T> listener){
		int key = listeners.size();
		key+=1;
		listeners.put(key, listener);
	}
	
	/**
	 * 広告作成クラスを返す
	 * @return
	 */
	public GridAdViewCreator getAdViewCreator(){
		return adViewCreator;
	}
	
	/**
	 * Only replaces the stored creator; whether ads are laid out still follows the constructor.
	 */
	public void setAdViewCreator(GridAdViewCreator adViewCreator){
		this.adViewCreator = adViewCreator;
	}
	
	public T getItem(int position){
		if(visibleAd){
			// Example: position 14 has 2 ads before it (4 and 13), so it shows list index 12.
			return getList().getAt(position - calculateVisibleAdCount(position));
		}
		return getList().getAt(position);
	}
	
	public ResultType getList()
	{
		return list;
	}
	
	public boolean isAdPosition(int position){
		if (!this.visibleAd) {
			return false;
		}
		
		final int headAd = adCount[0];
		final int cellAd = adCount[1];
		
		boolean isCellAd = false;
		
		// There is a head ad only when the list has at least 4 items.
		if(headAd > 0) {
			isCellAd = (AD_FIX_POSITION == position);
			if(isCellAd){
				return true;
			}
		}
		
		if(cellAd > 0) {
			// Example: position 13 gives (13 - 4) % 9 == 0, an ad. Position 12 gives 8, a list
			// item.
			isCellAd = ((position - AD_FIX_POSITION) % (AD_RATIO + 1) == 0);
			if(isCellAd){
				return true;
			}
		}
		return false;
	}
	
	private int calculateVisibleAdCount(int position) {
		int visibleCount = 0;
		visibleCount += ((position > AD_FIX_POSITION)?1:0); //AD_FIX_POSITIONより後ろなら前方広告分を数える
		// The first term counts the head ad, the second counts in-between ads. Example: position
		// 23 gives 1 + 19 / 9 = 3, covering ads 4, 13 and 22.
		visibleCount += ((position > AD_FIX_POSITION)?(int)((position - AD_FIX_POSITION)/(AD_RATIO + 1)):0);
		return visibleCount;
	}
	
	private void calculationItemCount(){
		final int origin = list.localSize();
		if(!this.visibleAd){
			this.adCount = new int[]{0,0};
			itemCount = origin;
			return;
		}

		// Example: 3 items give no head ad and 3 cells in total.
		int headAdCount = (origin < AD_FIX_POSITION)?0:1;//4よりもリストサイズが小さい時は前方広告は無し

		// Example: 20 items give (20 - 4) / 8 = 2, so ads fall at 4, 13 and 22, and there are 23
		// cells. Integer division truncates small negatives to 0.
		int cellAdCount = (int)((origin - 4)/AD_RATIO);
		if(cellAdCount < 0) {
			cellAdCount = 0;
		}

		this.adCount = new int[]{headAdCount,cellAdCount};

		itemCount = origin + headAdCount + cellAdCount;
	}
	
	/**
	 * 変更済みのリストを使ってセルを追加する
	 * 必ずリスト変更後にこのメソッドを使うこと
	 */
	public void notifyListChanged(){
		// The count must be recomputed before the notify, because the RecyclerView reads
		// getItemCount during the refresh.
		calculationItemCount();
		notifyDataSetChanged();
	}
	
	public class AdViewHolder extends ListResultViewHolder{
		protected final RelativeLayout adView;
		
		public AdViewHolder(RelativeLayout adView) {
			super(adView);
			this.adView = adView;
		}
	}
	
	public class NormalViewHolder extends ListResultViewHolder{
		
		public final View itemView;
		
		public NormalViewHolder(View view){
			super(view);
			this.itemView = view;
		}
	}
	
	public static class ListResultViewHolder extends RecyclerView.ViewHolder{
		private ListResultViewHolder(View view) {
			super(view);
		}
	}
	
	

}
