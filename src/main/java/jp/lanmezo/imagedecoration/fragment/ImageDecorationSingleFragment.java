/*
 * Edits one image: Fresco loads the same picture into ivImageDecoration through
 * gpuImageToneCurvePostProcessor and into ivImageNormal without it. Once loaded, both image views
 * and the sticker overlay are sized to the image. SEPIA is applied by the postprocessor with a
 * degree; every other filter is drawn by the postprocessor and blended by changing the decorated
 * view's alpha over the normal image. Sticker edits and filter changes are recorded in
 * UndoManager, and onStackChanged applies the action it is handed to the sticker view or the
 * filter. initData resets ImageEffectService before the first load.
 */
package jp.lanmezo.imagedecoration.fragment;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import jp.lanmezo.imagedecoration.model.ImageData;
import jp.lanmezo.imagedecoration.model.ImageDecoConfig;
import jp.lanmezo.imagedecoration.model.effect.FilterEffect;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;
import jp.lanmezo.imagedecoration.model.sticker.Sticker;
import jp.lanmezo.imagedecoration.model.sticker.TextSticker;
import jp.lanmezo.imagedecoration.model.undo.ActionItem;
import jp.lanmezo.imagedecoration.model.undo.ActionType;
import jp.lanmezo.imagedecoration.model.undo.EffectActionItem;
import jp.lanmezo.imagedecoration.model.undo.StampActionItem;
import jp.lanmezo.imagedecoration.model.undo.StickerStatus;
import jp.lanmezo.imagedecoration.model.undo.SwapSticker;
import jp.lanmezo.imagedecoration.model.undo.TextActionItem;
import jp.lanmezo.imagedecoration.model.undo.UndoManager;
import jp.lanmezo.imagedecoration.utils.ScreenHelper;
import jp.lanmezo.imagedecoration.utils.filter.FilterAdjuster;
import jp.lanmezo.imagedecoration.utils.filter.FilterType;
import jp.lanmezo.imagedecoration.utils.filter.ImageEffectService;
import jp.lanmezo.imagedecoration.view.StickerView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.imagepipeline.common.ResizeOptions;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import com.facebook.imagepipeline.image.ImageInfo;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageDecorationSingleFragment extends ImageDecorationFragment {
    private static final String SELECTED_IMAGE = "selected_image";

    /**
     * Runs for intermediate and final images, since progressive rendering is on, so it can run
     * several times per load. Each run resizes the views and reloads the normal image. A null
     * ImageInfo only hides the loading indicator.
     */
    private void handlerFinishLoadImage(ImageInfo imageInfo) {
        hideLoading();
        if (imageInfo == null) {
            return;
        }

        // All three views get layout params from the same image size, so stickers line up with
        // both image layers.
        binding.ivImageDecoration.setLayoutParams(ScreenHelper.getLayoutParamForImage(imageInfo.getWidth(), imageInfo.getHeight()));
        binding.ivImageNormal.setLayoutParams(ScreenHelper.getLayoutParamForImage(imageInfo.getWidth(), imageInfo.getHeight()));
        binding.motionView.setLayoutParams(ScreenHelper.getLayoutParamForImage(imageInfo.getWidth(), imageInfo.getHeight()));

        // The same 2 dp padding on all three views keeps their content areas aligned.
        int padding = ScreenHelper.dpToPx(2);
        binding.ivImageDecoration.setPadding(padding, padding, padding, padding);
        binding.motionView.setPadding(padding, padding, padding, padding);
        binding.ivImageNormal.setPadding(padding, padding, padding, padding);
        loadNormalImage();
    }

    public static ImageDecorationSingleFragment newInstance(ImageData selectedImageData, ImageDecoConfig config) {
        ImageDecorationSingleFragment fragment = new ImageDecorationSingleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SELECTED_IMAGE, selectedImageData);
        bundle.putParcelable("config", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void handleArguments(Bundle args) {
        super.handleArguments(args);
        // Sets the inherited selectedImageData that both image loads and getImageData use.
        selectedImageData = args.getParcelable(SELECTED_IMAGE);
    }

    @Override
    public void initData() {
        super.initData();
        ImageEffectService.getInstance().reset();
        loadDecorationImage();
    }

    @Override
    public void initView() {
        super.initView();
        binding.ivImageDecoration.setVisibility(View.VISIBLE);
        binding.motionView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onStickerRefine(StickerStatus start, StickerStatus end, SwapSticker swapSticker) {
                // Records the sticker's state before and after the change, plus any layer swap, so
                // the refine can be replayed.
                StampActionItem stampAction = new StampActionItem(start, end);
                stampAction.setActionType(ActionType.STAMP_REFINE);
                stampAction.setSwapSticker(swapSticker);
                UndoManager.getInstance().addAction(stampAction);
            }


            @Override
            public void onStickerClicked(Sticker sticker) {
                // Tapping a text sticker while the bottom container is hidden opens the text tab
                // and updates the tab bar to match. Any other tap hides the bottom layout.
                if (sticker instanceof TextSticker && binding.layoutContainer.getVisibility() == View.GONE) {
                    onTabSelected(ImageDecorationFragment.TabDecoration.TAB_TEXT.ordinal());
                    binding.tabLayout.updateSelectState(ImageDecorationFragment.TabDecoration.TAB_TEXT.ordinal());
                } else {
                    setBottomLayoutVisible(false);
                }
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                // For a removal, start and end are both taken from the sticker as it was when
                // deleted.
                StampActionItem deleteAction = new StampActionItem(new StickerStatus(sticker), (new StickerStatus(sticker)));
                deleteAction.setActionType(ActionType.STAMP_REMOVE);
                UndoManager.getInstance().addAction(deleteAction);
            }

            @Override
            public void onStickerDragStart(Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onUnSelectSticker() {
                // Deselecting hides the bottom layout only while the text tab is showing.
                if (currentTab == ImageDecorationFragment.TabDecoration.TAB_TEXT) {
                    setBottomLayoutVisible(false);
                }
            }
        });
    }

    /**
     * Callers pass the newly applied type and degree, not the previous ones. onStackChanged reads
     * these back and reapplies them through setFilter.
     */
    private void addUndoEffect(int oldType, int oldDegrees) {
        EffectActionItem effectAction = new EffectActionItem(oldType, oldDegrees);
        UndoManager.getInstance().addAction(effectAction);
    }


    @Nullable
    @Override
    public StickerView getCurrentStickerView() {
        return binding.motionView;
    }


    private void handleTextChangeColorAction(TextActionItem textAction) {
        // Finds the sticker by the id in the action's start status. Nothing happens if the sticker
        // is missing or is not a TextSticker.
        Sticker sticker = getCurrentStickerView().findStickerById(textAction.getStartStatus().getId());
        if (sticker != null && sticker instanceof TextSticker) {
            changeFontStyle(textAction.getFont(), (TextSticker) sticker);
        }
    }


    /**
     * Applies the action passed after the parent's handling; a null action changes nothing. Each
     * case casts to the action class that records that type, for example a TextActionItem for
     * CHANGE_COLOR.
     */
    @Override
    public void onStackChanged(boolean canUndo, boolean canRedo, ActionItem lastAction) {
        super.onStackChanged(canUndo, canRedo, lastAction);
        if (lastAction != null) Log.e("onStackChanged", "" + lastAction.toString());
        if (lastAction != null)
            switch (lastAction.getActionType()) {
                case STAMP_REFINE:
                    // Restores the recorded end state, then reapplies the layer swap if one was
                    // recorded.
                    StampActionItem endStatus = (StampActionItem) lastAction;
                    getCurrentStickerView().refineSticker(endStatus.getEndStatus());
                    SwapSticker swapSticker = endStatus.getSwapSticker();
                    if (swapSticker != null) {
                        getCurrentStickerView().changeStickerOrder(swapSticker.getIndex1(), swapSticker.getIndex2());
                    }
                    break;
                case EFFECT_CHANGE:
                    EffectActionItem effectAction = (EffectActionItem) lastAction;
                    // The stored type is a FilterType ordinal, so it must be a valid index into
                    // FilterType.values().
                    setFilter(FilterType.values()[effectAction.getType()], effectAction.getDegree());

                    break;
                case STAMP_ADD:
                    // Text and image stickers both use STAMP_ADD, so the action class decides
                    // which one to rebuild. Both keep the recorded sticker id, and text also
                    // restores its saved matrix and font.
                    if (lastAction instanceof TextActionItem) {
                        TextActionItem textAction = (TextActionItem) lastAction;
                        addTextSticker(textAction.getServerId(), textAction.getText(), textAction.getStartStatus().getId(), textAction.getFont(), textAction.getStartStatus().getRealMatrix(), false);
                    } else {
                        StampActionItem addAction = (StampActionItem) lastAction;
                        StickerStatus stickerStatus = addAction.getStartStatus();
                        addSticker(addAction.getServerId(), stickerStatus.getUrl(), stickerStatus.getId(), null, false);
                    }
                    break;
                case CHANGE_COLOR:
                    handleTextChangeColorAction((TextActionItem) lastAction);
                    break;
                case STAMP_REMOVE:
                    StampActionItem stampAction = (StampActionItem) lastAction;
                    // The sticker is removed by the id from its recorded start status.
                    getCurrentStickerView().removeById(stampAction.getStartStatus().getId());
                    break;
            }
    }


    @Override
    public void handlerOnSeekBarChanged(SeekBar seekBar, int currentProgress, boolean fromUser) {
        super.handlerOnSeekBarChanged(seekBar, currentProgress, fromUser);
        // Only user drags change anything. The degree is saved on the current filter and in the
        // adapter, then shown either through the SEPIA postprocessor or as the decorated view's
        // alpha, via FilterAdjuster.range over 0 to 1.
        if (fromUser) {
            currentImageFilter.getFilterEffect().setDegree(currentProgress);
            getEffectListAdapter().updateFilterConfig(currentImageFilter);
            if (filterType == FilterType.SEPIA) {
                gpuImageToneCurvePostProcessor.setFilter(filterType, currentProgress);
            } else {
                binding.ivImageDecoration.setAlpha(FilterAdjuster.range(currentProgress, 0, 1f));
            }

        }

    }

    /**
     * The seek bar value when a drag starts; it is compared at the end of the drag so an undo
     * entry is added only if the value changed.
     */
    private int startProgress;


    private void loadDecorationImage() {
        initLoading();

        // The decorated copy goes through the tone-curve postprocessor and is resized to fit
        // 500x500. Progressive rendering is why intermediate-image callbacks arrive.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(selectedImageData.getUri())
                .setPostprocessor(gpuImageToneCurvePostProcessor)
                .setResizeOptions(new ResizeOptions(500, 500))
                .setProgressiveRenderingEnabled(true)
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        // Passing the view's existing controller lets Fresco reuse it for the new request.
        DraweeController controller = builder.setImageRequest(request).setOldController(binding.ivImageDecoration.getController()).setControllerListener(new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                handlerFinishLoadImage(imageInfo);

            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                handlerFinishLoadImage(imageInfo);
            }
        }).build();
        binding.ivImageDecoration.setController(controller);
    }

    private void loadNormalImage() {
        // The normal copy uses the same source and size but no postprocessor, so it stays
        // unfiltered under the decorated view.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(selectedImageData.getUri())
                .setResizeOptions(new ResizeOptions(500, 500))
                .setProgressiveRenderingEnabled(true)
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        DraweeController controller = builder.reset().setImageRequest(request).setOldController(binding.ivImageNormal.getController()).build();
        binding.ivImageNormal.setController(controller);
    }

    @Override
    public void handlerOnColourChange(Sticker sticker) {
        super.handlerOnColourChange(sticker);
    }


    @Override
    public void handlerEffectOnClick(ImageFilterEffect currentImageFilter, int filterPosition) {
        super.handlerEffectOnClick(currentImageFilter, filterPosition);
        // The fields are updated first, so oldDegrees below is read from the newly clicked item
        // itself.
        this.currentImageFilter = currentImageFilter;
        this.filterPosition = filterPosition;
        // The effect's type is a FilterType ordinal.
        FilterType newFilterType = FilterType.values()[currentImageFilter.getFilterEffect().getType()];
        int oldDegrees = 0;
        if (this.currentImageFilter != null) {
            oldDegrees = this.currentImageFilter.getFilterEffect().getDegree();
        }
        // Compares against filterType before setFilter changes it, so an undo entry is added when
        // the type or degree differs.
        if (newFilterType != filterType || currentImageFilter.getFilterEffect().getDegree() != oldDegrees) {
            addUndoEffect(currentImageFilter.getFilterEffect().getType(), currentImageFilter.getFilterEffect().getDegree());
        }
        setFilter(newFilterType, currentImageFilter.getFilterEffect().getDegree());
    }

    @Override
    public void handlerOnStartTrackEffect() {
        super.handlerOnStartTrackEffect();
        // Saves the value at the start of a drag for handlerOnStopTrackEffect.
        startProgress = binding.sbDegree.getProgress();
    }

    @Override
    public void handlerOnStopTrackEffect() {
        super.handlerOnStopTrackEffect();
        int endProgress = binding.sbDegree.getProgress();
        // An undo entry is added only if the drag changed the value, using the degree already
        // saved on the current filter.
        if (endProgress != startProgress) {
            FilterEffect filterEffect = currentImageFilter.getFilterEffect();
            addUndoEffect(filterEffect.getType(), filterEffect.getDegree());
        }
    }

    /**
     * Stores the new type and then applies it. NORMAL always uses degree 100; for example, NORMAL
     * with 30 becomes 100, so the decorated view gets the top of the alpha range. SEPIA passes the
     * degree to the postprocessor; any other filter sets the postprocessor without a degree and
     * shows the degree as alpha. The list selection is then updated with the type ordinal and the
     * degree actually used.
     */
    private void setFilter(FilterType newFilterType, int degree) {
        filterType = newFilterType;
        if (filterType == FilterType.NORMAL) {
            degree = 100;
        }
        if (filterType == FilterType.SEPIA) {
            gpuImageToneCurvePostProcessor.setFilter(filterType, degree);
        } else {
            gpuImageToneCurvePostProcessor.setFilter(filterType);
            binding.ivImageDecoration.setAlpha(FilterAdjuster.range(degree, 0, 1f));
        }
        setSelectedEffect(filterType.ordinal(), degree);
    }

    @Override
    public int getEffectPosition() {
        // Returns the position saved by the last handlerEffectOnClick.
        return filterPosition;
    }

    @Override
    public ImageData getImageData() {
        return selectedImageData;
    }

    @Override
    public void resetStateIfNeed() {
        super.resetStateIfNeed();
    }
}
