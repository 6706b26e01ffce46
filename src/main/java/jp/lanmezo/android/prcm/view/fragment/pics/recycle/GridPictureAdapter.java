/*
 * Feeds a RecyclerView grid of picture thumbnails from a ListResultV2, optionally mixing in
 * full-width ad cells and one recommend-user cell, so adapter positions and list indices differ
 * and are translated by getItem, getItemPosition, getItemCount and getItemViewType. Image cells
 * load the middle thumbnail through a Fresco controller whose listener drives the holder's
 * spinner, like button and select button. A Glide request builder and the first measured cell size
 * serve an outside preloader. Items flagged temporary are reported through CheckTemporaryCallback
 * and redrawn from the delayPictureResults cache once overwritePictureDetail stores their
 * replacement. Selection, new-mark threshold and the last item count live on the adapter and are
 * read by its holders.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.LayoutUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.AdViewControl;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import com.facebook.imagepipeline.image.ImageInfo;

import lombok.Getter;
import lombok.Setter;

import com.bumptech.glide.request.RequestOptions;

public class GridPictureAdapter extends RecyclerView.Adapter<GridPictureAdapter.GridViewHolder> {

    /**
     * Adapter slot of the recommend-user cell when hosted by SearchPicsScrollActivity; list items
     * after it shift down by one.
     */
    protected static final int GRID_RECOMMEND_USER_POSITION = 0;
    /**
     * Adapter slot of the recommend-user cell in FavoriteTimelineActivity; only getItemViewType's
     * no-ad branch places a cell here.
     */
    protected static final int GRID_TIMELINE_RECOMMEND_USER_POSITION = 9;
    /**
     * Position of the first ad cell.
     */
    public static final int AD_FIX_POSITION = 18;
    /**
     * Period of the repeating ads: after the fixed ad is taken out, a slot with remainder 36
     * modulo 37 is an ad, so with ads only adapter 37 and 74 are ads.
     */
    static final int AD_POSITION = 36;
    /**
     * Sentinel for maxShownGazoId meaning no threshold was set, so every gazo id counts as new.
     */
    private static final long FORCE_NEW_NUMBER = -1;
    /**
     * Id given to each inserted ad view so AdViewHolder.destroy can find and release it later.
     */
    private static final int AD_VIEW_ID = PrcmActivityV2.generateViewId();
    private static final int OUTPUT_LOG_SPEED_REQUEST_OPTIONS_TIMEOUT_MS = 1;
    protected final Context context;
    private final boolean isNeedNewMark, isNeedLikeButton, isNeedSelectButton;
    protected final boolean isAdVisible, isRecommendUserVisible;
    private final Lister lister;
    private final GridAdViewCreator adViewCreator;
    private final GridRecommendUserViewCreator recommendUserViewCreator;
    protected final ListResultV2<PictureDetailResult, ?> list;
    /**
     * Item count at the last notifyItemChange, where the next inserted range starts; zero forces a
     * full refresh.
     */
    protected int lastItemCount;
    long tappedTime = 0;
    private RequestOptions pictureRequestOptions;
    private final RequestBuilder pictureRequestBuilder;
    /**
     * Adapter positions, not list indices, of selected cells; holders toggle them on click and
     * bind reads them.
     */
    private List<Integer> selectedPositionList = new ArrayList<>();
    /**
     * Gazo ids above this get the new mark; left at FORCE_NEW_NUMBER, every id does.
     */
    @Setter
    private long maxShownGazoId = FORCE_NEW_NUMBER;
    /**
     * Replacement details for temporary items keyed by gazo id, filled by overwritePictureDetail
     * and read on bind; nothing in this class removes entries.
     */
    private final LongSparseArray<PictureDetailResult> delayPictureResults = new LongSparseArray<>();
    @Setter
    private CheckTemporaryCallback checkTemporaryCallback;
    /**
     * Width and height of the first image cell to be drawn; null until then, and handed out as the
     * preload size.
     */
    private int[] actualDimensions;

    public GridPictureAdapter(Context context, ListResultV2<PictureDetailResult, ?> list, boolean isNeedLikeButton, boolean isNeedNewMark, Lister lister) {
        this(context, list, isNeedLikeButton, isNeedNewMark, false, lister, null, null);
    }

    public GridPictureAdapter(Context context, ListResultV2<PictureDetailResult, ?> list, boolean isNeedLikeButton, boolean isNeedNewMark, Lister lister, GridAdViewCreator adMobViewCreator) {
        this(context, list, isNeedLikeButton, isNeedNewMark, false, lister, adMobViewCreator, null);
    }

    public GridPictureAdapter(Context context, ListResultV2<PictureDetailResult, ?> list, boolean isNeedLikeButton, boolean isNeedNewMark, Lister lister, GridAdViewCreator adMobViewCreator, GridRecommendUserViewCreator recommendUserViewCreator) {
        this(context, list, isNeedLikeButton, isNeedNewMark, false, lister, adMobViewCreator, recommendUserViewCreator);
    }

    public GridPictureAdapter(Context context, ListResultV2<PictureDetailResult, ?> list, boolean isNeedLikeButton, boolean isNeedNewMark, boolean isNeedSelectButton, Lister lister) {
        this(context, list, isNeedLikeButton, isNeedNewMark, isNeedSelectButton, lister, null, null);
    }

    /**
     * Ads appear only when an ad creator is given and the recommend-user cell only when its
     * creator is given; every public constructor ends here.
     */
    private GridPictureAdapter(Context context, ListResultV2<PictureDetailResult, ?> list, boolean isNeedLikeButton, boolean isNeedNewMark, boolean isNeedSelectButton, Lister lister, GridAdViewCreator adMobViewCreator, GridRecommendUserViewCreator recommendUserViewCreator) {
        this.isNeedLikeButton = isNeedLikeButton;
        this.isNeedNewMark = isNeedNewMark;
        this.isNeedSelectButton = isNeedSelectButton;
        this.adViewCreator = adMobViewCreator;
        this.recommendUserViewCreator = recommendUserViewCreator;
        this.context = context;
        this.lister = lister;
        this.isAdVisible = adViewCreator != null;
        this.isRecommendUserVisible = recommendUserViewCreator != null;
        this.list = list;
        // autoClone makes any later change to these options work on a copy; the same solid color
        // fills the placeholder and the error image.
        this.pictureRequestOptions = new RequestOptions()
                .autoClone()
                .priority(Priority.HIGH)
                .placeholder(new ColorDrawable(0xFFF0F1F1))
                .error(new ColorDrawable(0xFFF0F1F1));
        // Shared bitmap builder for the preloader; getPreloadRequestBuilder clones it before
        // loading a URL so this base stays without one.
        this.pictureRequestBuilder = Glide.with(context)
                .asBitmap()
                .apply(pictureRequestOptions);
        // Stable ids: each image cell's id is its gazo id and every ad or recommend-user cell
        // reports -1.
        setHasStableIds(true);
    }

    /**
     * Maps an adapter position to the list index, skipping the recommend-user and ad cells.
     */
    private PictureDetailResult getItem(int position) {
        if (!isAdVisible && !isRecommendUserVisible) {
            return list.getAt(position);
        }

        // One slot is taken off once past the recommend-user cell; context must be a
        // PrcmContextWrapper here or the cast throws.
        if (isRecommendUserVisible && (
                (((PrcmContextWrapper) context).getActivity() instanceof FavoriteTimelineActivity && position > GRID_TIMELINE_RECOMMEND_USER_POSITION)
                        || (((PrcmContextWrapper) context).getActivity() instanceof SearchPicsScrollActivity && position > GRID_RECOMMEND_USER_POSITION))) {
            --position;
        }
        if (isAdVisible) {
            // Removes the periodic ads, then the fixed ad at 18. With ads only, adapter 20 gives
            // 20 - 0 = 20, past 18, so list 19; adapter 38 gives 38 - 1 = 37, then 36.
            position -= position / (AD_POSITION + 1);
            if (position > AD_FIX_POSITION) {
                --position;
            }
        }

        return list.getAt(position);
    }

    /**
     * Gives the list index reported to Lister on clicks; unlike getItem it drops the fixed ad
     * first, then the periodic ads, and tests the recommend-user slot against the raw adapter
     * position. With ads only, adapter 38 goes to 37, then 37 - 37/37 = 36.
     */
    private long getItemPosition(int position) {
        if (!isAdVisible && !isRecommendUserVisible) {
            return position;
        }

        int itemPosition = position;
        if (isAdVisible) {
            if (itemPosition > AD_FIX_POSITION) {
                --itemPosition;
            }
            itemPosition -= itemPosition / (AD_POSITION + 1);
        }
        if (isRecommendUserVisible && (
                (((PrcmContextWrapper) context).getActivity() instanceof FavoriteTimelineActivity && position > GRID_TIMELINE_RECOMMEND_USER_POSITION)
                        || (((PrcmContextWrapper) context).getActivity() instanceof SearchPicsScrollActivity && position > GRID_RECOMMEND_USER_POSITION))) {
            --itemPosition;
        }
        return itemPosition;
    }

    /**
     * Turns a view type code back into a GridType; any code other than image or recommend-user is
     * treated as an ad.
     */
    private GridType getItemType(int position) {
        int itemType = getItemViewType(position);
        if (GridType.IMAGE.itemType == itemType) {
            return GridType.IMAGE;
        } else if (GridType.RECOMMEND_USER.itemType == itemType) {
            return GridType.RECOMMEND_USER;
        }
        return GridType.AD;
    }

    /**
     * With maxShownGazoId 500, id 501 shows the mark and 500 does not; isNeedNewMark false hides
     * it for every id.
     */
    private boolean isVisibleNewMark(long gazoId) {
        return isNeedNewMark && (maxShownGazoId == FORCE_NEW_NUMBER || gazoId > maxShownGazoId);
    }

    /**
     * Counts ads from the local list size alone, without the recommend-user cell that getItemCount
     * adds; size 40 gives 40/36 + 1 = 2, and 0 when ads are off.
     */
    public int getAdCount() {
        int size = list.localSize();
        if (!isAdVisible && !isRecommendUserVisible) {
            return 0;
        }
        return isAdVisible ? size / AD_POSITION + (size > AD_FIX_POSITION ? 1 : 0) : 0;
    }

    @Override
    public int getItemCount() {
        int size = list.localSize();
        if (!isAdVisible && !isRecommendUserVisible) {
            return size;
        }

        // One recommend-user cell exists only when the hosting activity matches and the list
        // already reaches past its slot.
        int recommendUserSize = isRecommendUserVisible && (
                (((PrcmContextWrapper) context).getActivity() instanceof FavoriteTimelineActivity && size > GRID_TIMELINE_RECOMMEND_USER_POSITION)
                        || (((PrcmContextWrapper) context).getActivity() instanceof SearchPicsScrollActivity && size > GRID_RECOMMEND_USER_POSITION)) ? 1 : 0;
        // Ads are counted over list plus recommend-user cell: one per 36, plus the fixed ad once
        // past 18. Size 40 in SearchPicsScrollActivity with both extras gives 41/36 = 1, plus 1,
        // so 2 ads and 43 cells.
        int adSize = isAdVisible ? ((size + recommendUserSize) / AD_POSITION) + ((size + recommendUserSize) > AD_FIX_POSITION ? 1 : 0) : 0;
        return size + adSize + recommendUserSize;
    }

    @Override
    public long getItemId(int position) {
        int itemType = getItemViewType(position);
        if (GridType.IMAGE.itemType == itemType) {
            return getItem(position).getGazoId();
        } else {
            // -1 is shared by every non-image cell.
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With ads on, only SearchPicsScrollActivity gets a recommend-user cell, at slot 0, while
        // every later slot is shifted by one whenever the recommend-user creator is set.
        if (isAdVisible) {
            if (isRecommendUserVisible && (((PrcmContextWrapper) context).getActivity() instanceof SearchPicsScrollActivity) && position == GRID_RECOMMEND_USER_POSITION) {
                return GridType.RECOMMEND_USER.itemType;
            } else if (isRecommendUserVisible && position > GRID_RECOMMEND_USER_POSITION) {
                --position;
            }
            // Slot 18 after that shift is the fixed ad; later slots drop it and repeat an ad every
            // 37, so with ads only adapter 18 and 37 are ads and 36 is an image.
            if (AD_FIX_POSITION == position) {
                return GridType.AD.itemType;
            } else {
                int itemType = position > AD_FIX_POSITION ? position - 1 : position;
                return (itemType % (AD_POSITION + 1) == AD_POSITION) ? GridType.AD.itemType : GridType.IMAGE.itemType;
            }
        } else {
            // Without ads, only FavoriteTimelineActivity places the recommend-user cell, at slot
            // 9.
            if (isRecommendUserVisible) {
                if (((PrcmContextWrapper) context).getActivity() instanceof FavoriteTimelineActivity && GRID_TIMELINE_RECOMMEND_USER_POSITION == position) {
                    return GridType.RECOMMEND_USER.itemType;
                } else {
                    return GridType.IMAGE.itemType;
                }
            } else {
                return GridType.IMAGE.itemType;
            }
        }
    }

    public ListResultV2<PictureDetailResult, ?> getList() {
        return list;
    }

    /**
     * Preloader hook: one item for an image cell, none for ad or recommend-user cells.
     */
    public List<PictureDetailResult> getPreloadItems(int position) {
        int itemType = getItemViewType(position);
        return (GridType.IMAGE.itemType == itemType) ? Collections.singletonList(getItem(position)) : Collections.<PictureDetailResult>emptyList();
    }

    public List<Integer> getSelectedPositionList() {
        return selectedPositionList;
    }

    /**
     * Span a cell takes: images 1 column, ads and recommend-user cells 3.
     */
    public int getSpanSize(int position) {
        return getItemType(position).size;
    }

    /**
     * When appending, only the new tail is announced, so cells before lastItemCount are not
     * rebound; going from 36 to 73 cells inserts 37 starting at slot 36. Start 0 or no previous
     * count redraws everything.
     */
    public synchronized void notifyItemChange(int startPosition) {
        int itemCount = getItemCount();
        if (startPosition > 0 && lastItemCount != 0) {
            notifyItemRangeInserted(lastItemCount, itemCount - lastItemCount);
        } else {
            notifyDataSetChanged();
        }
        lastItemCount = itemCount;
    }

    /**
     * Caches the first replacement per gazo id and rebinds the cell so onBindViewHolder swaps it
     * in; a later result for the same id is ignored and causes no rebind.
     */
    public void overwritePictureDetail(int adapterPosition, PictureDetailResult result) {
        int index = delayPictureResults.indexOfKey(result.getGazoId());
        if (index == -1) {
            delayPictureResults.put(result.getGazoId(), result);
            notifyItemChanged(adapterPosition);
        }
    }

    /**
     * Returns a clone loading the middle thumbnail URL; a null result or ApiResultReducedException
     * yields the shared builder with no URL.
     */
    public RequestBuilder getPreloadRequestBuilder(PictureDetailResult result) {
        if (result != null) {
            try {
                String url = result.getThumbnails().middle.getUrl();
                RequestBuilder requestBuilder = pictureRequestBuilder.clone();
                requestBuilder = requestBuilder.load(url);
                return requestBuilder;
            } catch (ApiResultReducedException e) {
                Log.generateStackTrace(e);
            }
        }
        return pictureRequestBuilder;
    }

    /**
     * Ignores its arguments and returns the size measured by onCreateViewHolder's pre-draw
     * listener, null until the first image cell draws.
     */
    public int[] getPreloadSize(PictureDetailResult result, int viewWidth, int viewHeight) {
        return actualDimensions;
    }

    @Override
    public void onBindViewHolder(GridViewHolder viewHolder, int i) {
        int itemType = getItemViewType(i);
        if (GridType.IMAGE.itemType == itemType) {
            final PictureViewHolder holder = (PictureViewHolder) viewHolder;
            PictureDetailResult res = getItem(i);
            final PictureDetailResult detailData = res;
            try {
                // lastPosition lets the failure callback tell whether this holder still shows the
                // slot it was bound to.
                holder.setLastPosition(i);
                // State left from a previous item is reset before any early return, so a recycled
                // cell with null data shows only the spinner.
                holder.newmark.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                if (holder.likeButtonView != null) {
                    holder.likeButtonView.setVisibility(View.GONE);
                }

                if (detailData == null) {
                    return;
                }

                PictureDetailResult data = detailData;
                // Temporary items use a cached replacement when one exists; otherwise the callback
                // gets the adapter position and item on each bind until overwritePictureDetail
                // supplies one.
                if (checkTemporaryCallback != null) {
                    if (data.getFlags().isTemporary) {
                        int index = delayPictureResults.indexOfKey(data.getGazoId());
                        if (index > -1) {
                            data = delayPictureResults.get(data.getGazoId());
                        } else {
                            checkTemporaryCallback.onCheckTemporary(i, data);
                        }
                    }
                }

                if (isVisibleNewMark(data.getGazoId())) {
                    holder.newmark.setVisibility(View.VISIBLE);
                }

                // Like and selection state are read now and captured by the listener, so a later
                // change needs a rebind to show.
                boolean isLike = data.getFlags().isLiked;

                String url = data.getThumbnails().middle.getUrl();
                final boolean isSelected = selectedPositionList.contains(i);
                data.getGazoId();
                // Submit shows the spinner, the final image reveals the buttons, and failure hides
                // the spinner and may rebind.
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        super.onSubmit(id, callerContext);
                        holder.onLoadStart(isNeedLikeButton);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        holder.onResourceReady(isNeedLikeButton, isLike, isNeedSelectButton, isSelected);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        holder.progressBar.setVisibility(View.GONE);
                        int position = holder.getAdapterPosition();
                        // Rebinds, and so retries the load, only when the holder's current adapter
                        // position equals the slot it was last bound to; a shifted holder or one
                        // with no position is skipped.
                        if (holder.getLastPosition() == position) {
                            notifyItemChanged(position);
                        }
                    }
                };

                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setUri(url);
                // Passing the old controller lets Fresco reuse it for the recycled view instead of
                // building a fresh one.
                controllerBuilder.setOldController(holder.imageView.getController());
                controllerBuilder.setControllerListener(listener);
                DraweeController controller = controllerBuilder.build();

                holder.imageView.setController(controller);
            } catch (ApiResultReducedException | NullPointerException e) {
                holder.progressBar.setVisibility(View.GONE);
                Log.printStackTrace(e);
            }
        } else if (GridType.RECOMMEND_USER.itemType == itemType) {
            RecommendUserViewHolder holder = (RecommendUserViewHolder) viewHolder;
            View recommendUserView = recommendUserViewCreator.getRecommendUserView(context, holder.rootView);
            if (recommendUserView != null) {
                View recommendUserLayoutView = holder.rootView.findViewById(R.id.recommend_user_layout);
                if (recommendUserLayoutView != null) {
                    return;
                }
                // The creator's view must already carry RelativeLayout.LayoutParams; other params
                // fail the cast and null ones fail addRule.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recommendUserView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                recommendUserView.setId(R.id.recommend_user_layout);
                holder.rootView.addView(recommendUserView);
            }
        } else {
            final AdViewHolder holder = (AdViewHolder) viewHolder;
            // Any earlier ad is destroyed and every child removed before a fresh ad is added, so
            // one holder shows at most one ad.
            holder.destroy();
            holder.rootView.removeAllViews();
            View adView = adViewCreator.getAdView();
            if (adView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // AD_VIEW_ID lets destroy find this view, and destroy casts it to
                // AdViewControl.BlendRectangleAdView, so the creator's view must be one.
                adView.setId(AD_VIEW_ID);
                holder.rootView.addView(adView);
            }
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (GridType.IMAGE.itemType == i) {
            final GridPictureView view = new GridPictureView(context, isNeedLikeButton, isNeedSelectButton);
            // Only image cells created before a size is known get a listener; the first to draw
            // records its size and each listener removes itself after one pass.
            if (actualDimensions == null) {
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (actualDimensions == null) {
                            actualDimensions = new int[]{view.getWidth(), view.getHeight()};
                        }
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
            return new PictureViewHolder(view);
        } else if (GridType.RECOMMEND_USER.itemType == i) {
            RelativeLayout layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
            return new RecommendUserViewHolder(layout);
        } else {
            // Ad cells are full width and a fixed 250 dp tall, converted to pixels.
            int height = LayoutUtils.convertDipValue(context, 250);
            RelativeLayout layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layout.setLayoutParams(layoutParams);
            return new AdViewHolder(layout);
        }
    }

    /**
     * Releases ad and recommend-user content when a cell is recycled rather than waiting for its
     * next bind.
     */
    @Override
    public void onViewRecycled(GridViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).destroy();
        } else if (holder instanceof RecommendUserViewHolder) {
            ((RecommendUserViewHolder) holder).destroy();
        }
    }

    /**
     * Positions passed come from getItemPosition, with ad and recommend-user slots taken out.
     */
    public interface Lister {
        /**
         * @param position 元画像での絶対位置
         */
        void onGridImageClick(View view, int position);

        /**
         * @param position 元画像での絶対位置
         */
        void onLikeButtonClick(GridPictureView view, int position);
    }

    /**
     * Called from bind for items flagged temporary that have no cached replacement; the position
     * is the adapter position.
     */
    public interface CheckTemporaryCallback {
        void onCheckTemporary(int position, PictureDetailResult result);
    }

    /**
     * size is the span a cell takes and itemType the view type code returned by getItemViewType.
     */
    public enum GridType {
        IMAGE(1, 10), AD(3, 11), RECOMMEND_USER(3, 12);

        final int size;
        final int itemType;

        GridType(int size, int type) {
            this.size = size;
            this.itemType = type;
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        public GridViewHolder(View imageView) {
            super(imageView);
        }

    }

    /**
     * Holds one image cell; clicks toggle selection in select mode and otherwise go to Lister.
     */
    public class PictureViewHolder extends GridViewHolder implements View.OnClickListener {

        private final SimpleDraweeView imageView;
        private final ImageView likeButtonView, newmark;
        private final ProgressBar progressBar;
        private final Button selectButton;
        private final GridPictureView pictureView;
        @Setter
        @Getter
        private int lastPosition = -1;

        public PictureViewHolder(GridPictureView container) {
            super(container);
            this.pictureView = container;
            this.imageView = container.getImageView();
            this.selectButton = container.getSelectBtn();
            this.progressBar = container.getProgressBar();
            this.newmark = container.getNewmark();
            imageView.setOnClickListener(this);
            likeButtonView = container.getLikeButtonView();
            if (likeButtonView != null) {
                likeButtonView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The adapter position is kept for selection while the list index goes to Lister.
            int tagListPosition = (int) getItemPosition(position);
            if (isNeedSelectButton) {
                if (selectedPositionList.contains(position)) {
                    // Integer.valueOf makes this remove by value rather than by index.
                    selectedPositionList.remove(Integer.valueOf(position));
                } else {
                    selectedPositionList.add(position);
                }
                pictureView.changeSelectBtn();
            } else if (R.id.grid_picture_img == view.getId()) {
                lister.onGridImageClick(view, tagListPosition);
            } else {
                lister.onLikeButtonClick(pictureView, tagListPosition);
            }
        }

        /**
         * Called on the controller's submit: spinner on, like button hidden but still taking its
         * space.
         */
        public void onLoadStart(boolean isNeedLikeButton) {
            progressBar.setVisibility(View.VISIBLE);
            if (isNeedLikeButton)
                likeButtonView.setVisibility(View.INVISIBLE);
        }

        /**
         * Called when the final image is set: hides the spinner, shows the like button with the
         * captured like state only when wanted, and the select button with its captured selection.
         */
        public void onResourceReady(boolean isNeedLikeButton, boolean isLike, boolean isNeedSelectButton, boolean isSelectBtn) {
            progressBar.setVisibility(View.GONE);
            if (likeButtonView != null) {
                likeButtonView.setVisibility(View.GONE);
            }
            if (isNeedLikeButton && likeButtonView != null) {
                likeButtonView.setVisibility(View.VISIBLE);
                pictureView.toggleLikeStatus(isLike, false);
            }
            if (isNeedSelectButton) {
                selectButton.setVisibility(View.VISIBLE);
                pictureView.changeSelectBtn(isSelectBtn);
            }
        }

    }

    /**
     * Container for one ad cell; its root gets a fixed id and the ad inside it gets AD_VIEW_ID.
     */
    public class AdViewHolder extends GridViewHolder {

        private final RelativeLayout rootView;

        public AdViewHolder(RelativeLayout container) {
            super(container);
            this.rootView = container;
            rootView.setId(R.id.grid_picture_adapter_ad_view_holder);
        }

        /**
         * Destroys and detaches the ad found by AD_VIEW_ID; does nothing when none is attached.
         */
        private void destroy() {
            View view = rootView.findViewById(AD_VIEW_ID);
            if (view != null) {
                ((AdViewControl.BlendRectangleAdView) view).destroy();
                rootView.removeView(view);
            }
        }

    }

    /**
     * Container for the recommend-user cell; its root takes R.id.recommend_user_layout, the same
     * id bind gives the inserted view.
     */
    public class RecommendUserViewHolder extends GridViewHolder {

        private final RelativeLayout rootView;

        public RecommendUserViewHolder(RelativeLayout container) {
            super(container);
            this.rootView = container;
            rootView.setId(R.id.recommend_user_layout);
        }

        private void destroy() {
            View view = rootView.findViewById(R.id.recommend_user_layout);
            if (view != null) {
                rootView.removeView(view);
            }
        }

    }

}
