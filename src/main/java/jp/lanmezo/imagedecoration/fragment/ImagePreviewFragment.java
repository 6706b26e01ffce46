/*
 * Shows one photo in a Fresco view with a tone-curve postprocessor, plus a sticker overlay view
 * sized to match it. The ImageData comes from the fragment arguments. onCreateView inflates the
 * binding, registers for events, then builds the postprocessor with the NORMAL filter and starts
 * the image load. Each time Fresco delivers an intermediate or final image, both views are resized
 * to that image's size. A ChangeImageFilterEvent whose photo ID matches this fragment's photo
 * passes its filter and degree to the postprocessor; events for other photos are ignored.
 */
package jp.lanmezo.imagedecoration.fragment;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.List;

import jp.lanmezo.imagedecoration.databinding.ItemViewpagerImageDecorationBinding;
import jp.lanmezo.imagedecoration.model.ImageData;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;
import jp.lanmezo.imagedecoration.model.eventbus.ChangeImageFilterEvent;
import jp.lanmezo.imagedecoration.utils.EventBusHelper;
import jp.lanmezo.imagedecoration.utils.ScreenHelper;
import jp.lanmezo.imagedecoration.utils.filter.FilterType;
import jp.lanmezo.imagedecoration.utils.filter.ImageEffectService;
import jp.lanmezo.imagedecoration.utils.processors.GPUImageToneCurvePostProcessor;
import jp.lanmezo.imagedecoration.view.StickerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagePreviewFragment extends BaseFragment {

    public static final String TAG = "ImagePreviewFragment";
    private static final String PREVIEW_IMAGE_DATA = "preview_image_data";

    private ItemViewpagerImageDecorationBinding binding;
    private ImageData imageData;
    /**
     * The image request and the filter-change event handler share this one instance, so setFilter
     * acts on the processor attached to the request.
     */
    private GPUImageToneCurvePostProcessor gpuImageToneCurvePostProcessor;
    private FilterType filterType;
    private int filterPosition;
    private List<ImageFilterEffect> imageFilterEffects;

    /**
     * Needs binding and gpuImageToneCurvePostProcessor to be set already, which is why initData
     * calls it last.
     */
    private void fillData() {
        // request
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(imageData.getUri());
        requestBuilder.setPostprocessor(gpuImageToneCurvePostProcessor);
        // Fresco decodes with a 600x600 size hint, so large photos can be downsampled for the
        // preview instead of being decoded at full resolution.
        requestBuilder.setResizeOptions(new ResizeOptions(600, 600));
        // Progressive JPEGs can produce intermediate images, and the listener below handles those
        // as well.
        requestBuilder.setProgressiveRenderingEnabled(true);
        ImageRequest request = requestBuilder.build();

        // controller
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.reset();
        controllerBuilder.setImageRequest(request);
        // Passing the current controller lets Fresco reuse it rather than build a new one when the
        // view is loaded again.
        controllerBuilder.setOldController(binding.ivImageDecoration.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                handlerFinishLoadImage(imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo info) {
                super.onIntermediateImageSet(id, info);
                // Resizing on intermediate images too keeps the overlay aligned with what is on
                // screen before the final image arrives.
                handlerFinishLoadImage(info);
            }
        });

        DraweeController controller = controllerBuilder.build();
        binding.ivImageDecoration.setController(controller);
    }

    private void handlerFinishLoadImage(ImageInfo imageInfo) {
        // Fresco may report no image info, and the layout is then left as it is.
        if (imageInfo == null)
            return;

        // The image and the sticker overlay get layout params from the same width and height, so
        // stickers sit over the image area.
        binding.ivImageDecoration.setLayoutParams(ScreenHelper.getLayoutParamForImage(imageInfo.getWidth(), imageInfo.getHeight()));
        binding.motionView.setLayoutParams(ScreenHelper.getLayoutParamForImage(imageInfo.getWidth(), imageInfo.getHeight()));
        // Giving both views the same 2 dp padding keeps their content areas equal.
        int padding = ScreenHelper.dpToPx(2);
        binding.ivImageDecoration.setPadding(padding, padding, padding, padding);
        binding.motionView.setPadding(padding, padding, padding, padding);
    }

    public static ImagePreviewFragment newInstance(ImageData imageData) {
        ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PREVIEW_IMAGE_DATA, imageData);
        imagePreviewFragment.setArguments(bundle);
        return imagePreviewFragment;
    }

    /**
     * Valid only while the view exists, because binding is null after onDestroyView.
     */
    public StickerView getMotionView() {
        return binding.motionView;
    }

    @Override
    public void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        imageData = bundle.getParcelable(PREVIEW_IMAGE_DATA);
    }

    @Override
    public void initData() {
        super.initData();

        // imageData must already be set by handleArguments, since its URI and photo ID are read
        // here and in fillData.
        imageFilterEffects = ImageEffectService.getInstance().getFilterResultByPhoto(imageData);
        filterType = FilterType.NORMAL;
        gpuImageToneCurvePostProcessor = new GPUImageToneCurvePostProcessor(getActivity(), imageData.getPhotoId(), filterType, true);
        fillData();
    }

    @Override
    public void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy, so events can arrive for as long as the
        // fragment lives.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = ItemViewpagerImageDecorationBinding.inflate(inflater, container, false);
        // The binding must be inflated first because initView and initData both use it.
        initView();
        initData();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeImageFilterEvent event) {
        if (event == null || event.imageFilterEffect == null) {
            return;
        }

        // Several previews can be registered at once, and this photo ID check makes only the
        // matching one react.
        if (imageData.getPhotoId() != event.imageFilterEffect.getImageData().getPhotoId()) {
            return;
        }
        // The effect's type is used as an index into FilterType.values(), so it must be a valid
        // ordinal; for example, 0 selects the first constant.
        gpuImageToneCurvePostProcessor.setFilter(FilterType.values()[event.imageFilterEffect.getFilterEffect().getType()], event.imageFilterEffect.getFilterEffect().getDegree());
    }
}
