/*
 * Base adapter that binds a paged picture list to PictureDetailImageView tiles. Two registered
 * view listeners split the positions: entries that are still null get a progress bar, and loaded
 * entries get their thumbnail. Both paths obtain a view from createImageView, apply the
 * like-button settings, and call updateImageView. updateImageView sizes the tile through
 * generateLayoutParams and loads the thumbnail only when its URL differs from the one already
 * shown. Subclasses change tile size, placeholder, view type or thumbnail size by overriding
 * generateLayoutParams, generateBitmapPlaceHolder, createImageView and updateImageView.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.LazyLoadRoundedPictureDetailImageView;
import jp.lanmezo.android.prcm.view.PictureDetailImageView;
import jp.lanmezo.android.prcm.view.PrcmImageView;
import jp.lanmezo.android.prcm.view.StaggeredGridView;

public class PicturesListResultAdapterV2 extends ListResultGridAdapterV2<PicturesListResultV2<?>>{

    protected ArrayList<Bitmap> bitmapPlaceHolders  = null;
    private OnClickLikeButtonListener onClickLikeButtonListener;

    public PicturesListResultAdapterV2(Context c, PicturesListResultV2<?> adapterList) {
		super(c, adapterList);
        // The two listeners test getAt(index) == null and getAt(index) != null, so for any index
        // exactly one of them matches.
        addViewListener(new ShowProgressBarPrcmImageViewAdapterViewListener());
        addViewListener(new PrcmImageViewAdapterViewListener());
	}

    private class ShowProgressBarPrcmImageViewAdapterViewListener implements GridListAdapterV2.AdapterViewListener<PrcmImageView> {

        @Override
        public boolean onTestViewType(int index) {

            if (getList().getAt(index) == null) {
                return true;
            }

            return false;
        }

        @Override
        public PictureDetailImageView getView(int index, View convertView, ViewGroup parent) {

            // A placeholder tile is shown with a progress bar. The null picture makes the base
            // updateImageView do nothing, while the fixed-rectangle subclass uses the null call to
            // give the tile its size.
            final PictureDetailImageView imageView = createImageView(convertView);

            imageView.setHaveLikeButton(isNeedShowLikeButton);
            imageView.setOnClickLikeButtonListener(onClickLikeButtonListener);

            imageView.showProgressBar();
            updateImageView(index, imageView, null);
            return imageView;
        }

    }

    private class PrcmImageViewAdapterViewListener implements GridListAdapterV2.AdapterViewListener<PrcmImageView> {

        @Override
        public boolean onTestViewType(int index) {

            if (getList().getAt(index) != null) {
                return true;
            }

            return false;
        }

        @Override
        public PictureDetailImageView getView(int index, View convertView, ViewGroup parent) {

            // A recycled view keeps its previous thumbnail until updateImageView compares URLs,
            // which lets a tile rebound to the same picture skip reloading.
            PictureDetailImageView imageView = createImageView(convertView);

            imageView.setHaveLikeButton(isNeedShowLikeButton);
            imageView.setOnClickLikeButtonListener(onClickLikeButtonListener);

            final PictureDetailResult pic = getList().getAt(index);
            updateImageView(index, imageView, pic);
            return imageView;
        }

    }

    /**
     * Read on each bind, so changing it affects only views bound afterwards.
     */
    private boolean isNeedShowLikeButton;

    public void setNeedShowLikeButton(boolean isLike){
        Log.e("setNeedShowLikeButton");
        isNeedShowLikeButton = isLike;
    }

    public void setOnClickLikeButtonListener(OnClickLikeButtonListener l){
        onClickLikeButtonListener = l;
    }

    protected PictureDetailImageView createImageView(View convertView){
        final PictureDetailImageView imageView;

        // Before a tile is reused, its previous thumbnail's cached bitmap is removed from the
        // network image cache right away. Any other convertView, including null, leads to a new
        // lazy-loading rounded view.
        if (convertView instanceof PictureDetailImageView) {
            imageView = (PictureDetailImageView) convertView;
            PrcmThumbnail prcmThumbnail =imageView.getPrcmThumbnail();
            if (prcmThumbnail != null) {
            	final Bitmap b = prcmThumbnail.getCachedBitmap();
                if (b != null) {
                    ImageCache.net.removeImmediately(b);
                }
            }
        }else{
            imageView =
                    new LazyLoadRoundedPictureDetailImageView(getContext());
        }

        return imageView;
    }
    
    /**
     * The base class supplies no placeholder. The fixed-rectangle subclass returns an RGB_565
     * bitmap of its tile size.
     */
    protected Bitmap generateBitmapPlaceHolder(){
    	return null;
    }

    public void updateImageView(int index, PictureDetailImageView imageView, PictureDetailResult pic) {
        // Public entry point, which always binds the MIDDLE thumbnail.
        updateImageView(index, imageView, pic, PictureDetailResult.Thumbnails.SIZE.MIDDLE);
    }

    protected void updateImageView(int index, PictureDetailImageView imageView, PictureDetailResult pic, PictureDetailResult.Thumbnails.SIZE thumbnailSize) {
        // With a null picture nothing is changed, so the view keeps whatever layout params and
        // image it already had.
        if (pic != null) {
			try {
	        	final PrcmThumbnail prcmThumbnail;
	            prcmThumbnail = 
	            		pic.getThumbnails().get(thumbnailSize);
	        	
	            final StaggeredGridView.LayoutParams lp;
				// Layout params are applied on every bind, even when the image is unchanged, so
				// the tile size always follows the current picture. This call can throw
				// ApiResultReducedException, which is handled by the catch below.
				lp = this.generateLayoutParams(index, imageView, pic, thumbnailSize);
            
				imageView.setLayoutParams(lp);

	            // The image reload, padding and lazy-lock setup run only when the view has no
	            // thumbnail or shows a different URL. Rebinding the same picture skips all of
	            // them.
	            if (imageView.getPrcmThumbnail() == null
	                    || !imageView.getPrcmThumbnail().getUrl().equals(prcmThumbnail.getUrl())
	                    ) {

	                // デコメの場合はpaddingする
	                int imageViewPaddingDp = 0;
	                // Decome pictures get 37 density units of padding on each side; a density of
	                // 1.5 gives 55 pixels. Other pictures get 0, which also clears padding left on
	                // a recycled tile by an earlier decome.
	                if (pic.getFlags().isDecome) {
	                    imageViewPaddingDp = 37;
	                }
	                final float dip = PrcmDisplay.getRelativeDensity(getContext());
	                final int padding = (int) (imageViewPaddingDp * dip);
	                imageView.setPadding(padding, padding, padding, padding);
	                
	                // On versions before Honeycomb, the old thumbnail is cleared before the new
	                // one is set.
	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
	                	imageView.setImagePrcmThumbnail((PrcmThumbnail) null);
	                }
	                
	                if (imageView instanceof LazyLoadRoundedPictureDetailImageView) {
	                    // Roughly one lazy view in six gets a lock time of 0, and the rest get
	                    // 300.
	                    final double r = Math.random();
	                    if (r < 0.1666666716337204) {
	                        ((LazyLoadRoundedPictureDetailImageView) imageView).setLazyLockTime(0);
	                    }else{
	                        ((LazyLoadRoundedPictureDetailImageView) imageView).setLazyLockTime(300);
	                    }
	                }

	                final BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inMutable = true;
	                options.inPreferredConfig = Bitmap.Config.RGB_565;
	                
	                // bitmap再利用フラグ
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			                if (imageView.getBitmap() != null) {
		                	options.inBitmap = imageView.getBitmap();
		                }else{
		                	options.inBitmap = generateBitmapPlaceHolder();
		                }
	                }
	                
	                // The like-button settings are applied again after the thumbnail is set.
	                imageView.setImagePrcmThumbnail(pic, thumbnailSize);
	                imageView.setHaveLikeButton(isNeedShowLikeButton);
	                imageView.setOnClickLikeButtonListener(onClickLikeButtonListener);
	            }
	        } catch (ApiResultReducedException e) {
	        	Log.printStackTrace(e);
	            // When thumbnail data is reduced, the error is logged and the three-argument
	            // setter is called with null. This path skips the URL comparison and reapplies the
	            // like-button settings.
	            imageView.setImagePrcmThumbnail(pic, thumbnailSize, null);
	            imageView.setHaveLikeButton(isNeedShowLikeButton);
	            imageView.setOnClickLikeButtonListener(onClickLikeButtonListener);
	        }

        }
    }
    
    protected StaggeredGridView.LayoutParams generateLayoutParams(int index, PictureDetailImageView imageView, PictureDetailResult pic, PictureDetailResult.Thumbnails.SIZE thumbnailSize) 
    		throws ApiResultReducedException{
    	final float dip = PrcmDisplay.getRelativeDensity(getContext());
        // The tile is the thumbnail's reported size scaled by density. For example, 150×200 at a
        // density of 2.0 gives 300×400 pixels.
        final int width = (int) (pic.getThumbnails().get(thumbnailSize).getWidth() * dip);
        final int height = (int) (pic.getThumbnails().get(thumbnailSize).getHeight() * dip);
        return new StaggeredGridView.LayoutParams(width, height);
    }

    /**
     * Callback that is handed to every bound tile, so a like-button tap reports both the tile and
     * its picture.
     */
    public interface OnClickLikeButtonListener{
        void onClickLikeButton(PrcmImageView thumb, PictureDetailResult pic);
    }
}
