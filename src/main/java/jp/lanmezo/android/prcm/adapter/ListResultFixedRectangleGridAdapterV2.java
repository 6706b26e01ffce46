/*
 * Shows picture-list items as fixed square tiles. Each tile is laid out at 115 density-scaled
 * units per side, whatever the thumbnail's own dimensions, and the placeholder bitmap uses the
 * same size. Loading still goes through the parent adapter with the MIDDLE thumbnail.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.view.PictureDetailImageView;
import jp.lanmezo.android.prcm.view.StaggeredGridView;

public class ListResultFixedRectangleGridAdapterV2 extends PicturesListResultAdapterV2{

	private final int width;
	private final int height;
	
	public ListResultFixedRectangleGridAdapterV2(Context c, PicturesListResultV2<?> adapterList) {
		super(c, adapterList);

        // The side length is computed once per adapter. For example, a relative density of 2.0
        // gives 230×230 pixels, and the int cast drops any fraction.
        float dip = PrcmDisplay.getRelativeDensity(getContext());

        width = (int) (115f * dip);
        height = (int) (115f * dip);
	}

	@Override
	protected Bitmap generateBitmapPlaceHolder() {
		return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}

	@Override
	public void updateImageView(int position, PictureDetailImageView imageView, PictureDetailResult pic) {
		if (pic != null){
			super.updateImageView(position, imageView, pic, PictureDetailResult.Thumbnails.SIZE.MIDDLE);
		}else{
			// With no picture the parent's loading is skipped, but the tile still gets the fixed
			// size so an empty cell keeps the grid shape. Passing null is fine here because the
			// override below ignores the picture.
			final StaggeredGridView.LayoutParams lp = this.generateLayoutParams(position, imageView, null, null);
			imageView.setLayoutParams(lp);
		}
		imageView.setBackgroundColor(0xFFF0F1F1);
	}

	@Override
	protected StaggeredGridView.LayoutParams generateLayoutParams(int position, PictureDetailImageView imageView, PictureDetailResult pic, PictureDetailResult.Thumbnails.SIZE thumbnailSize){
		// The picture and thumbnail size are ignored, so this override never reads thumbnail data
		// and cannot raise ApiResultReducedException.
		return new StaggeredGridView.LayoutParams(width, height);
	}
}
