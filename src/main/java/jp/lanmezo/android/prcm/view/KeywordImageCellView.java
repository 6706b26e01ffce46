/*
 * Shows up to six search-result thumbnails in a fixed grid, sizing the slots from the screen width
 * and choosing which slots show by the result count. init inflates the layout, gathers the six
 * slots, hides the message and sets sizes. setPicturesResult then picks the visible slots and the
 * thumbnail size for each. A null result or a count of zero shows the failure message instead.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;

/**
 * キーワード検索カテゴリの画像表示用。
 */
public class KeywordImageCellView extends LinearLayout {
    /**
     * カルーセル用画像
     */
    private final int[] images = {
            R.id.carouselImageView1,
            R.id.carouselImageView2,
            R.id.carouselImageView3,
            R.id.carouselImageView4,
            R.id.carouselImageView5,
            R.id.carouselImageView6
    };


    /**
     * Filled in init in the order of images; entries stay null in edit mode.
     */
    private CarouselPictureView[] pictureImageView;

    private LinearLayout pictureLayout12;
    private LinearLayout pictureLayout45;
    private TextView message;


    public KeywordImageCellView(Context context) {
        super(context);
        // Allocated before init, because init fills it.
        pictureImageView = new CarouselPictureView[images.length];
        init();
    }

    public KeywordImageCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pictureImageView = new CarouselPictureView[images.length];
        init();
    }

    @TargetApi(11)
    public KeywordImageCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pictureImageView = new CarouselPictureView[images.length];
        init();
    }


    public int getViewLayout() {
        return R.layout.view_keyword_image_cell_layout;
    }

    public void init() {
        // In the layout editor nothing is inflated, so every view field stays null.
        if (this.isInEditMode()) return;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getViewLayout(), this);

        for (int i = 0; i < pictureImageView.length; i++) {
            pictureImageView[i] = (CarouselPictureView) findViewById(images[i]);
        }

        pictureLayout12 = (LinearLayout) findViewById(R.id.pictureLayout12);
        pictureLayout45 = (LinearLayout) findViewById(R.id.pictureLayout45);

        message = (TextView) findViewById(R.id.message);
        message.setText("");
        message.setVisibility(View.GONE);

        // With screen width W, slots 0 and 3 are W/3 square and the rest W/6; for example, 1080
        // gives 360 and 180. The two containers get values of W/3 and half of that.
        final int measuredWidth = PrcmDisplay.getWidth(getContext());
        final int one = measuredWidth / 3;
        final float half = one / 2.0f;
        ViewUtil.setWH(pictureLayout12, half, one, 1);
        ViewUtil.setWH(pictureLayout45, half, one, 1);
        for (int i = 0, length = pictureImageView.length; i < length; i++) {
            int size = one;
            if (i != 0 && i != 3) {
                size = measuredWidth / 6;
            }
            ViewUtil.setWH(pictureImageView[i], size, size, 1);
        }
    }

    /**
     * A null or any other kind of exception shows a fixed failure text.
     */
    public void setErrorMessage(Exception e) {
        if (e instanceof PrcmException) {
            setMessage(e.getMessage());
        } else {
            setMessage("検索に失敗しました");
        }
    }

    public void setMessage(String message) {
        getMessageView().setText(message);
        getMessageView().setVisibility(View.VISIBLE);
    }

    public void setPicturesResult(SearchPicturesResult result) throws ApiResultReducedException {
        if(result == null){
            // A null result is handled like a failed search.
            setErrorMessage(null);
            return;
        }

        // Capped at six slots. A negative count reaches default and changes nothing.
        int pictureCount = Math.min(result.getCount(), 6);

        PictureDetailResult.Thumbnails.SIZE originalSize = PictureDetailResult.Thumbnails.SIZE.ORIGINAL;
        PrcmOnlineThumbnail tempThumbnail;
        switch (pictureCount){
            case 0:
                setErrorMessage(null);
                break;
            // One picture: the original-size thumbnail goes in large slot 0, and the other large
            // slot and both small containers are hidden.
            case 1:
                pictureImageView[0].setImagePrcmThumbnail(result.getAt(0).getThumbnails().original);
                pictureImageView[0].setVisibility(View.VISIBLE);
                pictureLayout12.setVisibility(View.GONE);
                pictureImageView[3].setVisibility(View.GONE);
                pictureLayout45.setVisibility(View.GONE);
                break;
            case 2:
                // Two pictures: both large slots get original-size thumbnails, and the small
                // containers are hidden.
                pictureImageView[0].setImagePrcmThumbnail(result.getAt(0).getThumbnails().original);
                pictureImageView[0].setVisibility(View.VISIBLE);
                pictureImageView[3].setImagePrcmThumbnail(result.getAt(1).getThumbnails().original);
                pictureImageView[3].setVisibility(View.VISIBLE);
                pictureLayout12.setVisibility(View.GONE);
                pictureLayout45.setVisibility(View.GONE);
                break;
            // Three pictures: slot 0 gets the original size and slots 1 and 2 the middle size;
            // slot 3 and the second container are hidden.
            case 3:
                for (int i = 0; i < 3; i++) {
                    PictureDetailResult.Thumbnails thumbnails = result.getAt(i).getThumbnails();
                    PrcmOnlineThumbnail thumbnail = (i == 0) ? thumbnails.original : thumbnails.middle;
                    pictureImageView[i].setImagePrcmThumbnail(thumbnail);
                    pictureImageView[i].setVisibility(View.VISIBLE);
                }
                pictureImageView[3].setVisibility(View.GONE);
                pictureLayout45.setVisibility(View.GONE);
                break;
            case 4:
                // Four pictures fill only the small slots with middle-size thumbnails, and both
                // large slots are hidden.
                int[] targetIndexes = {1, 2, 4, 5};
                for (int i = 0; i < 4; i++) {
                    int targetIndex = targetIndexes[i];
                    tempThumbnail = result.getAt(i).getThumbnails().middle;
                    pictureImageView[targetIndex].setImagePrcmThumbnail(tempThumbnail);
                    pictureImageView[targetIndex].setVisibility(View.VISIBLE);
                }
                pictureImageView[0].setVisibility(View.GONE);
                pictureImageView[3].setVisibility(View.GONE);
                break;
            case 5:
                // Five pictures: slot 0 original size, slots 1 to 4 middle size, and the last
                // small slot is hidden.
                for (int i = 0; i < 5; i++) {
                    PictureDetailResult.Thumbnails thumbnails = result.getAt(i).getThumbnails();
                    PrcmOnlineThumbnail thumbnail = (i == 0) ? thumbnails.original : thumbnails.middle;
                    pictureImageView[i].setImagePrcmThumbnail(thumbnail);
                    pictureImageView[i].setVisibility(View.VISIBLE);
                }
                pictureImageView[5].setVisibility(View.GONE);
                break;
            case 6:
                // Six pictures fill every slot, original size in slot 0 only.
                for (int i = 0; i < 6; i++) {
                    PictureDetailResult.Thumbnails thumbnails = result.getAt(i).getThumbnails();
                    PrcmOnlineThumbnail thumbnail = (i == 0) ? thumbnails.original : thumbnails.middle;
                    pictureImageView[i].setImagePrcmThumbnail(thumbnail);
                    pictureImageView[i].setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * @return the message
     */
    public TextView getMessageView() {
        return message;
    }
}
