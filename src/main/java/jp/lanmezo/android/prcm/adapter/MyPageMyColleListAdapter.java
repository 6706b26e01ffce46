/*
 * Shows a user's collections in a RecyclerView, one row per MyCollectionResult, with the title,
 * the picture count and up to four thumbnails. An optional footer view, when set, occupies one
 * extra position after the last collection. The viewType chosen by getItemViewType decides whether
 * onCreateViewHolder wraps the footer or inflates a row, and onBindViewHolder skips the footer. A
 * tap on a row reports the view and its position to the listener passed in. setList and
 * setFooterView only store their values, so the caller has to notify the adapter afterwards.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemsResult;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;

public class MyPageMyColleListAdapter extends RecyclerView.Adapter<MyPageMyColleListAdapter.ViewHolder>{

	/**
	 * リストのアダプター
	 */
	private ArrayList<MyCollectionResult> list = new ArrayList<MyCollectionResult>();
	private View footerView;
	
	private LayoutInflater inflater = null;
	private int VIEW_TYPE_ITEM = 0;
	private int VIEW_TYPE_FOOTER = 1;
	
	private Context context;
	
	private MyColleItemClickListener listener;
	
	public interface MyColleItemClickListener{
		void onMyColleClicked(View view,int position);
	}
	
	public MyPageMyColleListAdapter(Context context , MyColleItemClickListener listener) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}
	
	/**
	 * The footer is the last position. Example: 3 collections plus a footer give 4 cells, and
	 * position 3 is the footer.
	 */
	private boolean isFooter(int position){
		int count = (footerView != null)?1:0;
		return (footerView != null && position == getItemCount()-count);
	}
	
	public MyCollectionResult getItem(int position) {
		// Takes list indices, so the footer position must not be passed here.
		return (list == null)?null:list.get(position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{

		TextView titleTextView;
		TextView countTextView;
		
		PictureView thumbnail1;
		PictureView thumbnail2;
		PictureView thumbnail3;
		PictureView thumbnail4;
		
		public ViewHolder(View itemView) {
			super(itemView);
			titleTextView = (TextView)itemView.findViewById(R.id.title);
			countTextView = (TextView)itemView.findViewById(R.id.count);
			
			thumbnail1 = (PictureView)itemView.findViewById(R.id.thumbnail1);
			thumbnail2 = (PictureView)itemView.findViewById(R.id.thumbnail2);
			thumbnail3 = (PictureView)itemView.findViewById(R.id.thumbnail3);
			thumbnail4 = (PictureView)itemView.findViewById(R.id.thumbnail4);
		}
		
	}
	
	public static class NonLoginFooterViewHolder extends ViewHolder {
		
		public NonLoginFooterViewHolder(View itemView) {
			super(itemView);
			// The inherited constructor also looks up row ids in the footer view. Those fields are
			// never used, because binding returns early for the footer.
			itemView.setBackgroundColor(Color.BLUE);
		}
		
	}
	
	@Override
	public int getItemCount() {
		// The footer adds one cell only when it has been set. A null list counts as empty.
		final int count = (footerView != null)?1:0;
		return ((list == null)?0:list.size())+count;
	}

	@Override
	public int getItemViewType(int position) {
		return (isFooter(position))?VIEW_TYPE_FOOTER:VIEW_TYPE_ITEM;
	}
	
	public void setFooterView(View view){
		// The same View instance is given to every footer holder that is created.
		footerView = view;
	}

    public void setList(ArrayList<MyCollectionResult> collections) {
		list = collections;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		if(isFooter(position)){
			return ;
		}
        final MyCollectionResult c = list.get(position);
        final MyCollectionItemsResult myCollectionItemsResult = c.getCollectionItems();

		// A new listener is set on each bind, and it captures the position from that bind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMyColleClicked(v,position);
			}
		});
        holder.titleTextView.setText(c.getTitle());

        // When getCollectionItems is null, the count text is cleared and the thumbnails are hidden.
        if (myCollectionItemsResult != null) {
            // Example: 12 pictures show as "12枚".
            holder.countTextView.setText(String.format("%s枚", myCollectionItemsResult.getCount()));

            PictureView[] thumbnails = {
                    holder.thumbnail1,holder.thumbnail2,holder.thumbnail3,holder.thumbnail4
            };

            // Slot i gets the collection's i-th picture when the count is greater than i. Example:
            // 2 pictures fill slots 0 and 1 and leave slots 2 and 3 invisible.
            for(int i=0;i<4;i++){
                PrcmOnlineThumbnail tn = null;
                try {

                    if (myCollectionItemsResult.getCount() > i) {
                        tn = myCollectionItemsResult.getAt(i).getPicture().getThumbnails().small;
                    }
                } catch (ApiResultReducedException e) {
                    // Only logged. tn stays null, so the slot is left invisible.
                    Log.printStackTrace(e);
                }

                PictureView pictureView = thumbnails[i];

                // Hidden first, so a recycled slot with no thumbnail here does not keep an earlier
                // image visible.
                pictureView.setVisibility(View.INVISIBLE);

                //サムネイルがある場合だけ表示
                if(tn != null) {
                    pictureView.setVisibility(View.VISIBLE);
                    pictureView.setImagePrcmThumbnail(tn);
                }
                // Every slot is sized with the same argument, 4, whether or not it shows an image.
                PrcmViewUtil.resizePictureView(pictureView, context, 4);
            }
        } else {
            // Clears the text and hides all four slots, so a recycled row shows nothing stale.
            holder.countTextView.setText("");
            holder.thumbnail1.setVisibility(View.INVISIBLE);
            holder.thumbnail2.setVisibility(View.INVISIBLE);
            holder.thumbnail3.setVisibility(View.INVISIBLE);
            holder.thumbnail4.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		if(viewType == VIEW_TYPE_FOOTER){
			return new NonLoginFooterViewHolder(footerView);
		}
		
		// Inflated against the parent without attaching, so layout params come from the
		// RecyclerView.
		return new ViewHolder(inflater.inflate(R.layout.mycolle_list_item_in_mypage, parent, false));
	}

	
}
