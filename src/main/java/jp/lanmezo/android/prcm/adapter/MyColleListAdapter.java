/*
 * Fills ListView rows with a list of MyCollectionResult values supplied through setList, one row
 * per collection. Each row comes from the layout id given to the constructor. It shows the small
 * thumbnail of the collection's first picture, or a no-image drawable, plus the collection's
 * title. Recycled rows are refilled in full, so nothing from an earlier position carries over.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemsResult;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PictureView;

public class MyColleListAdapter extends BaseAdapter {

	/**
	 * リストのアダプター
	 */
	private ArrayList<MyCollectionResult> list = new ArrayList<MyCollectionResult>();
	
	private int  resource;
	private LayoutInflater inflater = null;
	
	public MyColleListAdapter(Context context,int defaultLayout) {
		resource  = defaultLayout;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return (list == null)?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null)?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// -1 stands in for the id while the list is null.
		return (list == null)?-1:list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
            convertView = inflater.inflate(resource, null);
        }

        final MyCollectionResult c = list.get(position);
        PrcmOnlineThumbnail tn = null;
        try {
        	// This local list shadows the field. Here it refers to the collection's own items, not
        	// to the adapter's collections.
        	MyCollectionItemsResult list = c.getCollectionItems();
        	if(list != null && list.getCount() > 0) {
        		tn = list.getAt(0).getPicture().getThumbnails().small;
        	}
		} catch (ApiResultReducedException e) {
			// The exception is only logged, and tn stays null, so the placeholder image is used.
			Log.printStackTrace(e);
		}
        
        PictureView pictureView = (PictureView)convertView.findViewById(R.id.thumbnail);
        //サムネイルがある場合だけ表示
        if(tn != null) {
        	pictureView.setImagePrcmThumbnail(tn);
        	
        }else {
        	// The thumbnail state is cleared before the placeholder is set, because a recycled row
        	// may still show another collection's image.
        	pictureView.cancelImagePrcmThumbnail();
        	pictureView.setImageResource(R.drawable.pic_noimage);
        }
        
        TextView titleView = (TextView)convertView.findViewById(R.id.title);
        titleView.setText(c.getTitle());
        return convertView;
	}
	
	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged for the rows to refresh.
	 */
	public void setList(ArrayList<MyCollectionResult> collections) {
		list = collections;
	}

	
}
