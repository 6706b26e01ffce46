/*
 * Adapts a paged picture list to inflated rows that show each loaded picture with its comment
 * count. The thumbnail is loaded at LARGE size in low-performance mode and at ORIGINAL size
 * otherwise. While the list reports it does not hold all data, one extra position is counted, and
 * it renders as a gray loading TextView. getView delegates to getViewInner and turns that method's
 * checked exception into an unchecked one.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmImageView;
import jp.lanmezo.android.prcm.view.RoundedPrcmImageView;
import jp.lanmezo.android.prcm.view.StaggeredGridView;

public class ListResultSingleColumnAdapterV2 extends BaseAdapter {

    private final Context mContext;
    private final PicturesListResultV2<?> mList;
    
    public ListResultSingleColumnAdapterV2(Context c, PicturesListResultV2<?> adapterList) {
        // Only the application context is kept, so the adapter holds no reference to the caller's
        // context after construction.
        mContext = c.getApplicationContext();
        mList = adapterList;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        int realSize = mList.localSize();
        // One footer position is added while more data remains. For example, 20 loaded items with
        // more pending gives a count of 21, and position 20 falls into the loading branch of
        // getViewInner.
        int lastFooterNum = (mList.isHasAllData())? 0 : 1;
        return realSize + lastFooterNum;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        // Entries for which getAt returns null get id 0, so several such positions can share that
        // id even though hasStableIds reports true.
        return (mList.getAt(position) == null) ? 0 : mList.getAt(position).getGazoId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try{
            // getView cannot declare checked exceptions, so ApiResultReducedException is logged
            // and rethrown wrapped in a RuntimeException.
            return getViewInner(position, convertView, parent);
        }catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }
    
    private View getViewInner(int position, View convertView, ViewGroup parent)
    		throws ApiResultReducedException
    {
        // Only positions inside the loaded range with a non-null entry get a picture row. The
        // footer position and any null entry get the loading view instead.
        if (position < mList.localSize() && mList.getAt(position) != null) {
            final PictureDetailResult pic = mList.getAt(position);
            final View view;
            final RoundedPrcmImageView picImageView;
            // A recycled view is reused only if it is a ViewGroup containing R.id.pic. The loading
            // TextView fails this test and is never reused as a picture row.
            if (convertView instanceof ViewGroup && ((ViewGroup) convertView).findViewById(R.id.pic) != null) {
                view = convertView;
                final PrcmImageView prcmImageView = (PrcmImageView) view.findViewById(R.id.pic);
                // Before the row is rebound, the old thumbnail's bitmap is removed from the
                // network image cache at once. Any error here is logged and swallowed, so
                // rebinding still goes ahead.
                PrcmThumbnail prcmThumbnail =prcmImageView.getPrcmThumbnail();
                if (prcmThumbnail != null) {
                	try {
                		Bitmap b = prcmThumbnail.getBitmap();
						if (b != null) {
                            ImageCache.net.removeImmediately(b);
                        }
					} catch (Throwable e) {
						Log.printStackTrace(e);
					}
                }
            }else{
        		view = 
            			LayoutInflater.from(mContext)
                                .inflate(R.layout.v2_grid_single_column, parent, false);
        		// The corner radius and adjustViewBounds are set only on newly inflated rows.
        		// Recycled rows keep what they were given when they were created.
        		final float dip = PrcmDisplay.getRelativeDensity(mContext);
            	
        		picImageView = (RoundedPrcmImageView) view.findViewById(R.id.pic);
            	// The radius is 1.7 density units, truncated; a density of 2.0 gives 3 pixels.
            	picImageView.setCornerRadius((int) (1.7 * dip));
            	picImageView.setAdjustViewBounds(true);
            }
            
            final TextView commentCount = (TextView) view.findViewById(R.id.comment_count);
            
            // The comment count is rebound on every call, so a recycled row never shows the
            // previous picture's count.
            String text = Integer.toString(pic.getScores().comments);
            commentCount.setText(text);

            final PrcmImageView imageView = (PrcmImageView) view.findViewById(R.id.pic);
            // The previous thumbnail is cleared first, so a recycled row drops its old picture
            // before the new one is requested.
            imageView.setImagePrcmThumbnail((PrcmThumbnail) null);
            if (PrcmApplication.PERFORMANCE_MODE == PrcmApplication.PerformanceModeTypes.LOW){
            	imageView.setImagePrcmThumbnail(pic, PictureDetailResult.Thumbnails.SIZE.LARGE);
            }else{
            	imageView.setImagePrcmThumbnail(pic, PictureDetailResult.Thumbnails.SIZE.ORIGINAL);
            }
            return view;
        } else {
            // A new TextView is built on every call for loading positions; these views are not
            // recycled by the branch above.
            final TextView textView = new TextView(mContext);
            textView.setBackgroundColor(Color.GRAY);
            textView.setText("読み込み中");
            textView.setGravity(Gravity.CENTER);
            // The loading view gets StaggeredGridView layout params built from the value 100, with
            // id set to -1 and span set to 99.
            StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(100);
            lp.id = -1;
            lp.span = 99;
            textView.setLayoutParams(lp);
            return textView;
        }
    }

}
