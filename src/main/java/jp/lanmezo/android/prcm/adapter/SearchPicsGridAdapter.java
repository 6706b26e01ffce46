/*
 * Fixed-square picture grid whose tiles are PrcmNewMarkThumbnailView instances with a grid
 * background shape. Each new tile receives the adapter's current maximum shown gazo id when it is
 * created.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.view.PictureDetailImageView;
import jp.lanmezo.android.prcm.view.PrcmNewMarkThumbnailView;

public class SearchPicsGridAdapter extends ListResultFixedRectangleGridAdapterV2{

    /**
     * Stays at -1 until set. Only tiles created after setMaxShownGazoId pick up a new value;
     * reused tiles keep the value they got at creation.
     */
    private long maxShownGazoId = -1;

    public SearchPicsGridAdapter(Context c, PicturesListResultV2<?> adapterList) {
        super(c, adapterList);

    }

    public void setMaxShownGazoId(long gazoId){
        maxShownGazoId = gazoId;
    }

    protected PictureDetailImageView createImageView(View convertView){

        final PictureDetailImageView imageView;
        
        // A recycled PrcmNewMarkThumbnailView goes to the parent, which releases its cached bitmap
        // and reuses it. Any other view leads to a new tile.
        if (convertView != null	&& convertView instanceof PrcmNewMarkThumbnailView){
        	imageView = super.createImageView(convertView);
        }else{
	        final View view = new PrcmNewMarkThumbnailView(getContext());
			view.setBackgroundResource(R.drawable.shape_grid_background);
			((PrcmNewMarkThumbnailView)view).setMaxShownGazoId(maxShownGazoId);
			imageView = (PrcmNewMarkThumbnailView)view;
        }

        return imageView;
    }

}
