/*
 * Exposes the inner ImageView of a picture-showing view.
 */
package jp.lanmezo.android.prcm.view;

import android.widget.ImageView;

public interface PictureViewInterface {

    ImageView getImageView();

}
