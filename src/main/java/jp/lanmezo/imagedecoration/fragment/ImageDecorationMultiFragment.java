/*
 * Runs the decoration screen over several images shown in a ViewPager. Each page is an
 * ImagePreviewFragment held by the child fragment manager. onPageSelected records the current
 * page, and getImageData and getCurrentStickerView both read that page. A tapped filter is handled
 * by the parent class and then broadcast as a ChangeImageFilterEvent on the event bus. The pager
 * is set up from initData with the image list taken from the arguments.
 */
package jp.lanmezo.imagedecoration.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.imagedecoration.adapter.ImagePagerFragmentAdapter;
import jp.lanmezo.imagedecoration.model.ImageData;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;
import jp.lanmezo.imagedecoration.model.eventbus.ChangeImageFilterEvent;
import jp.lanmezo.imagedecoration.utils.EventBusHelper;
import jp.lanmezo.imagedecoration.view.StickerView;

public class ImageDecorationMultiFragment extends ImageDecorationFragment {
    private static final String SELECTED_IMAGE_LIST = "selected_image_list";
    /**
     * Comes from the arguments and may be null if the key is absent; getImageData guards against
     * that.
     */
    private List<ImageData> selectedImageList;
    /**
     * Starts at 0 and is changed only by onPageSelected.
     */
    private int currentImagePosition;
    private ImagePagerFragmentAdapter imagePagerAdapter;

    @Override
    public ImageData getImageData() {
        // Falls back to the parent's image when the list is missing or the position is past its
        // end. Example: with 3 images, position 3 uses super.getImageData().
        if (selectedImageList == null
                || currentImagePosition >= selectedImageList.size()) {
            return super.getImageData();
        }
        return selectedImageList.get(currentImagePosition);
    }

    @Override
    public void handleArguments(Bundle args) {
        super.handleArguments(args);
        selectedImageList = args.getParcelableArrayList(SELECTED_IMAGE_LIST);
    }

    @Override
    public void handlerEffectOnClick(ImageFilterEffect item, int filterPosition) {
        super.handlerEffectOnClick(item, filterPosition);
        // The parent handles the click first; the chosen effect is then posted so other
        // subscribers receive it.
        EventBusHelper.post(new ChangeImageFilterEvent(item));
    }

    @Override
    public void initData() {
        super.initData();
        initPreviewPager();
    }

    @Override
    public void initView() {
        super.initView();
        binding.vpImageDecoration.setVisibility(View.VISIBLE);
    }

    private void initPreviewPager() {
        binding.vpImageDecoration.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is updated before showEffectList runs, so anything it reads through
                // getImageData sees the newly selected image.
                currentImagePosition = position;
                showEffectList();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Pages are added through the child fragment manager, which is where getCurrentFragment
        // looks them up.
        imagePagerAdapter = new ImagePagerFragmentAdapter(getChildFragmentManager(), selectedImageList);
        binding.vpImageDecoration.setAdapter(imagePagerAdapter);
    }

    public static ImageDecorationMultiFragment newInstance(ArrayList<ImageData> selectedImageList) {
        ImageDecorationMultiFragment fragment = new ImageDecorationMultiFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SELECTED_IMAGE_LIST, selectedImageList);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ImagePreviewFragment getCurrentFragment() {
        // Builds the "android:switcher:<viewId>:<position>" tag that FragmentPagerAdapter gives
        // its pages. Example: view id 7 and item 2 give "android:switcher:7:2". The result is null
        // if that page has not been created yet.
        String tag = "android:switcher:" + binding.vpImageDecoration.getId() + ":" + binding.vpImageDecoration.getCurrentItem();
        return (ImagePreviewFragment) getChildFragmentManager().findFragmentByTag(tag);
    }

    @Nullable
    @Override
    public StickerView getCurrentStickerView() {
        // No page fragment yet means no sticker view, so callers must handle null.
        ImagePreviewFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return null;
        }
        return currentFragment.getMotionView();
    }
}
