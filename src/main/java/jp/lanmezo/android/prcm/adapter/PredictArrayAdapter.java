/*
 * Feeds a suggestion dropdown from a list of strings, showing an optional hit count beside each
 * one. addAll stores the strings both in the ArrayAdapter and in resultList. setResultCountList
 * keeps a parallel list of counts held as strings, matched to the items by index. getView gives
 * each row a fixed 48dp height, sets the suggestion text, and shows the formatted count with a "件"
 * suffix only when a count exists at that index.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

public class PredictArrayAdapter extends ArrayAdapter<String> {
	
	private final Context mContext;
	private final int layoutId;
	private List<String> resultList;
	private List<String> resultCountList;
	
	public PredictArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
		this.layoutId = textViewResourceId;
		resultList = new ArrayList<String>();
		resultCountList = new ArrayList<String>();
	}
	
	 @Override
	 public void addAll(@NonNull Collection<? extends String> collection){
		super.addAll(collection);
		// resultList is rebuilt from this call's collection only. It is what the filter reports.
		resultList.clear();
		for (String string : collection) {
			resultList.add(string);
		}
	 }
	
	/**
	 * Index i here is the count for the suggestion at index i.
	 */
	public void setResultCountList(@NonNull Collection<? extends String> collection){
		resultCountList.clear();
		for (String string: collection) {
			resultCountList.add(string);
		}
	}
	
	
	
	
	@NonNull
	 @Override
	    public Filter getFilter() {
	        return new Filter() {
	            @Override
				public FilterResults performFiltering(CharSequence constraint) {
	                FilterResults filterResults = new FilterResults();
	                // Any non-null constraint returns the whole resultList without narrowing it.
	                if (constraint != null) {
	                	filterResults.values = resultList;
	                	filterResults.count = resultList.size();
	                	return filterResults;
	                }
	                return null;
	            }
	 
	            // Left empty, so filtering never changes the rows shown. The rows come from the
	            // ArrayAdapter's own items.
	            @Override
				public void publishResults(CharSequence constraint, FilterResults results) {
	            	
	            }
	        };
	 }
	
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent){
		View v = convertView;
		if(v==null){
			LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = layoutInflater.inflate(layoutId, null);
		}
		
		//サジェストリストの高さを決める(dpつき)
		float dp = PrcmDisplay.getRelativeDensity(getContext());
		
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.predict_layout);
		ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * dp));
		layout.setLayoutParams(lp);
		
		//サジェストリストの値をいれる
		TextView predictText = (TextView)v.findViewById(R.id.predict_text);
		String text = getItem(position);
		predictText.setText(text);
		
		TextView predictCount = (TextView)v.findViewById(R.id.predict_count_text);
		if(resultCountList.size() > position){			
			// The count string must parse as an int. It is grouped by the default locale, so
			// "12345" can become "12,345件".
			String count = NumberFormat.getNumberInstance().format(Integer.parseInt(resultCountList.get(position)))+"件";
			predictCount.setText(count);
			predictCount.setVisibility(View.VISIBLE);
		}else {
			// GONE collapses the count view when this index has no count.
			predictCount.setVisibility(View.GONE);
		}
		
		return v;
	}

}
