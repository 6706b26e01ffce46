/*
 * Binds a talk list to rows whose timestamp shows either the updated or the created date. Four
 * view listeners are registered, a first-row and an ordinary-row listener for each DateType. Each
 * listener matches only when its DateType equals the current timestampType, so the type chosen via
 * setTimestampType decides which pair handles each position. Position 0 gets a
 * TalkListFirstRowView, and positions 1 to localSize - 1 get a TalkListRowView.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.AnalyticsUtils.EventTrackData;
import jp.lanmezo.android.prcm.view.TalkListFirstRowView;
import jp.lanmezo.android.prcm.view.TalkListRowView;
import jp.lanmezo.android.prcm.view.TalkListRowView.DateType;

public class TalkCategoryListAdapter <ResultType extends ListResultV2<TalkDetailResult, ? extends ListRequestV2<TalkList>>>
		extends ListResultGridAdapterV2<ResultType>{
	
	/**
	 * One instance is shared by every ordinary row, and its action is overwritten on each bind.
	 */
	private AnalyticsUtils.EventTrackData analyticsEventTrackData = null;
    private boolean showOwnerMark = false;

    /**
     * Rows show the updated date until setTimestampType changes it.
     */
    private DateType timestampType = DateType.UPDATED_AT;
    
    public TalkCategoryListAdapter(Context c, ResultType adapterList) {
        super(c, adapterList);
        // For a given timestampType, at most one of the four listeners matches any position.
        addViewListener(new TalkAdapterFirstRowViewListener(DateType.UPDATED_AT));
        addViewListener(new TalkAdapterFirstRowViewListener(DateType.CREATED_AT));
        
        addViewListener(new TalkAdapterViewListener(DateType.UPDATED_AT));
        addViewListener(new TalkAdapterViewListener(DateType.CREATED_AT));
    }
    
    private class TalkAdapterViewListener implements GridListAdapterV2.AdapterViewListener<View>{
    	
    	private final DateType dateType;
    	
    	public TalkAdapterViewListener(DateType dateType){
    		this.dateType = dateType;
    	}
    	
        @Override
        public boolean onTestViewType(int position) {
        	boolean result = false;
            // For example, with localSize 10 and CREATED_AT selected, the CREATED_AT listener
            // matches positions 1 to 9. Position 0 goes to the first-row listener, and position 10
            // or higher matches none of the four.
            if (( timestampType == dateType
            		&& position < getList().localSize()
                    && position > 0 )){
                result = true;
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final TalkListRowView view;
        	// A recycled view of any other class is ignored, and getTalkListRowView then builds a
        	// new row.
        	if (convertView instanceof TalkListRowView){
            	view = (TalkListRowView)convertView;
            }else{
            	view = null;
            }
        	
            return getTalkListRowView(position, dateType, view);
        }
        
    }
    
    private class TalkAdapterFirstRowViewListener implements GridListAdapterV2.AdapterViewListener<View>{
    	
    	private final DateType dateType;
    	
    	public TalkAdapterFirstRowViewListener(DateType dateType){
    		this.dateType = dateType;
    	}
    	
        @Override
        public boolean onTestViewType(int position) {
        	boolean result = false;
            if (timestampType == dateType
            		&& position == 0){
                result = true;
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final TalkListFirstRowView view;
        	if (convertView instanceof TalkListFirstRowView){
            	view = (TalkListFirstRowView)convertView;
            }else{
            	view = null;
            }
            return getTalkListFirstRowView(position, dateType, view);
        }
        
    }
    
    public void setAnalyticsEventTrackData(EventTrackData eventTrackData)
    {
    	analyticsEventTrackData = eventTrackData;
    }
    
    public void setShowOwnerMark(boolean showOwnerMark){
        this.showOwnerMark = showOwnerMark;
    }
    
    /**
     * Registers the list's own required fields, plus the row view's fields under the "talks" key.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter){
    	TalkList.addRequiredApiFieldParameters(limiter);
    	TalkListRowView.addRequiredApiFieldParameters(limiter.get("talks"));
    }
    
    public void setTimestampType(DateType timestampType){
    	this.timestampType = timestampType;
        // The data set is invalidated so every visible row is rebuilt with the new listener pair
        // and timestamp type.
        notifyDataSetInvalidated();
    }
    
    public TalkListRowView getTalkListRowView(int position, DateType timestampType, TalkListRowView view){
    	// The row is created when no reusable one is passed. Owner mark, analytics data, timestamp
    	// type and talk are set on every call, so recycled rows are fully rebound.
    	if (view == null){
    		view = new TalkListRowView(getContext());
    	}
    	view.setShowOwnerMark(showOwnerMark);
    	if (analyticsEventTrackData != null){
    		analyticsEventTrackData.setAction("click_talk_category_list");
    	}
    	view.setAnalyticsEventTrackData(analyticsEventTrackData);
		view.setTimestampType(timestampType);
		view.setTalkDetail(getList().getAt(position));
		// Through the listeners this method is reached only for positions above 0, so hideTopLine
		// applies there. A direct caller passing 0 gets the top line shown.
		if (position == 0){
        	view.showTopLine();
        }else{
        	view.hideTopLine();
        }
		return view;
	}
    
    /**
     * First rows receive only the timestamp type and the talk; the owner mark and analytics data
     * are not applied to them.
     */
    public TalkListFirstRowView getTalkListFirstRowView(int position, DateType timestampType, TalkListFirstRowView view){
    	if (view == null){
    		view = new TalkListFirstRowView(getContext());
    	}
    	view.setTimestampType(timestampType);
		view.setTalkDetail(getList().getAt(position));
		return view;
    }
}
