/*
 * Adds a "new" badge to a lazily loaded, rounded thumbnail view. Each time a thumbnail is set, it
 * compares the current picture's gazo id with the threshold given to setMaxShownGazoId, then shows
 * or hides a badge ImageView before handing the thumbnail to the parent. The badge is created only
 * when first needed and added as a child at the top-left. After that it is found again by a fixed
 * id, so each view reuses one badge. The threshold starts at -1, and until it is set no badge is
 * ever shown.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;

public class PrcmNewMarkThumbnailView extends LazyLoadRoundedPictureDetailImageView {

	/**
	 * Generated once per process, so every instance finds its own badge child under the same id.
	 */
	public static final int NEW_MARK_VIEW_ID = PrcmActivityV2.generateViewId();
	
	/**
	 * A negative value means no threshold. With a non-negative value, pictures whose gazo id is
	 * greater than it get the badge.
	 */
	private long maxShownGazoId = -1;

	public PrcmNewMarkThumbnailView(Context context) {
		super(context);
	}

	public PrcmNewMarkThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrcmNewMarkThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxShownGazoId(long maxShownGazoId) {
		this.maxShownGazoId = maxShownGazoId;
	}

	@Override
	public void setRealImagePrcmThumbnail(PrcmThumbnail thumbnail, BitmapFactory.Options opts) {
		// The badge is decided from whatever getPic() returns at this point, before the parent
		// receives the new thumbnail.
		if(thumbnail == null){
			//サムネイルをクリア
			this.hideNewMark();
			super.setRealImagePrcmThumbnail(null, opts);
			
		}else if(maxShownGazoId < 0){
			this.hideNewMark();
			super.setRealImagePrcmThumbnail(thumbnail, opts);
			
		}else if(this.getPic() != null && maxShownGazoId < this.getPic().getGazoId()){
			//New!をつける
			this.showNewMark();
			// Example: with a threshold of 100, a picture with gazo id 101 shows the badge, and
			// one with gazo id 100 falls to the last branch and hides it.
			super.setRealImagePrcmThumbnail(thumbnail, opts);
			
		}else{
			this.hideNewMark();
			super.setRealImagePrcmThumbnail(thumbnail, opts);
		}
		
	}
	
	private void showNewMark() {
		// Reuses the existing badge when the child with the shared id is an ImageView. Otherwise a
		// new one is built and attached.
		View view = findViewById(NEW_MARK_VIEW_ID);
		ImageView imageView = null;
		
		if(view == null || !(view instanceof ImageView)){
			imageView = new ImageView(getContext());
			imageView.setId(NEW_MARK_VIEW_ID);
			imageView.setImageResource(R.drawable.ico_new);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The badge uses wrap-content size at the top-left corner and is added after the
			// existing children, so the frame draws it over them.
			FrameLayout.LayoutParams lp = generateDefaultLayoutParams();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			this.addView(imageView, lp);
			
		}else{
			imageView = (ImageView)view;
		}
		
		imageView.setVisibility(VISIBLE);
	}
	
	private void hideNewMark() {
		// Does nothing if the badge was never created. GONE also removes it from layout.
		View view = findViewById(NEW_MARK_VIEW_ID);
		if(view != null){
			view.setVisibility(GONE);
		}
	}
}
