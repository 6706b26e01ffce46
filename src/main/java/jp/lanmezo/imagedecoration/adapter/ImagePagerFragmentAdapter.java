/*
 * Supplies a ViewPager with one preview fragment per image in the given list, creating each page
 * through getItem as the FragmentPagerAdapter base requests it.
 */
package jp.lanmezo.imagedecoration.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import jp.lanmezo.imagedecoration.fragment.ImagePreviewFragment;
import jp.lanmezo.imagedecoration.model.ImageData;

public class ImagePagerFragmentAdapter extends FragmentPagerAdapter {

    private List<ImageData> selectedImageList;

    public ImagePagerFragmentAdapter(FragmentManager fm, List<ImageData> imageDataList) {
        super(fm);
        this.selectedImageList = imageDataList;

    }

    @Override
    public int getCount() {
        return (selectedImageList != null) ? selectedImageList.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Only asked for positions below getCount, so a null list yields no pages and never
        // reaches this lookup.
        return ImagePreviewFragment.newInstance(selectedImageList.get(position));
    }
}
