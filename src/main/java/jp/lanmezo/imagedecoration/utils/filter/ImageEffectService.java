/*
 * Process-wide singleton that holds per-photo lists of ImageFilterEffect entries stored by
 * callers, plus the effect list from DecocationUtils.generateEffectList. getFilterResultByPhoto
 * pairs each effect with an image without caching the result, and reset replaces both stores.
 */
package jp.lanmezo.imagedecoration.utils.filter;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.imagedecoration.model.ImageData;
import jp.lanmezo.imagedecoration.model.effect.FilterEffect;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;
import jp.lanmezo.imagedecoration.utils.DecocationUtils;

public class ImageEffectService {
    private static final String TAG = ImageEffectService.class.getSimpleName();

    /**
     * volatile, together with the double-checked locking in getInstance, lets one instance be
     * created and seen fully by every thread.
     */
    private static volatile ImageEffectService instance = null;
    private LongSparseArray<List<ImageFilterEffect>> imageEffectMap = new LongSparseArray<>();
    private List<FilterEffect> filterEffects = DecocationUtils.generateEffectList();

    private ImageEffectService() {

    }

    public static ImageEffectService getInstance() {
        if (instance == null) {
            synchronized (ImageEffectService.class) {
                if (instance == null) {
                    instance = new ImageEffectService();
                }
            }
        }
        return instance;
    }

    public List<ImageFilterEffect> getFilterResultById(long photoId) {
        // For an unknown id it returns a new empty list that is not stored, so adding to it does
        // not register anything in the map.
        return imageEffectMap.get(photoId, new ArrayList<>());
    }

    public List<ImageFilterEffect> getFilterResultByPhoto(ImageData data) {
        List<ImageFilterEffect> imageEffects = new ArrayList<>();
        // Creates one new ImageFilterEffect per effect, in effect-list order, on every call.
        for (int i = 0; i < filterEffects.size(); i++) {
            FilterEffect effect = filterEffects.get(i);
            ImageFilterEffect imageEffect = new ImageFilterEffect(effect, data);
            imageEffects.add(imageEffect);
        }
        return imageEffects;
    }

    public LongSparseArray<List<ImageFilterEffect>> getImageFilterEffectMap() {
        // Returns the live field, so callers' changes alter the service's state until reset
        // replaces it.
        return imageEffectMap;
    }

    public void putPreloadData(List<ImageFilterEffect> imageEffects, long photoId) {
        // Replaces any list already stored for the same id.
        imageEffectMap.put(photoId, imageEffects);
    }

    public void reset() {
        // Assigns new objects rather than clearing, so a map obtained earlier from
        // getImageFilterEffectMap keeps its old entries.
        imageEffectMap = new LongSparseArray<>();
        filterEffects = DecocationUtils.generateEffectList();
    }

    public interface OnFinishPreloadListener {
        void onFinishLoadPreset();
    }
}
