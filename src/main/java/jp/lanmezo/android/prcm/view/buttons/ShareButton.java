/*
 * Text button that, when clicked, shares the host activity's current picture as a plain-text
 * ACTION_SEND intent and then uploads analytics events. The host must implement
 * PrcmPicActivityInterface, which supplies the picture, starts the intent and shows alerts. An
 * optional Place adds a second, place-specific event.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import jp.lanmezo.android.prcm.activity.interfaces.PrcmPicActivityInterface;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class ShareButton extends AppCompatTextView {

    private PrcmPicActivityInterface activity;

    private Place place;

    public ShareButton(Context context) {
        super(context);
        initialize(context);
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    public ShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Outside the layout editor, a host that does not implement the interface fails at
        // inflation rather than at the first click.
        if (!isInEditMode() && !(context instanceof PrcmPicActivityInterface)) {
            throw new IllegalStateException();
        }
        if (!isInEditMode()) {
            activity = (PrcmPicActivityInterface) context;
        }
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        PictureDetailResult currentPic;
        try {
            currentPic = activity.getCurrentPic();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            // If the current picture can't be obtained, nothing is shared, but normal click
            // handling still runs.
            return super.performClick();
        }
        StringBuilder sb = new StringBuilder();
        // A null currentPic makes the first append throw, and the code turns that into an alert
        // instead of a crash.
        try {
            // The shared text has two lines: the title inside 『』 brackets, then the web URL with
            // app_share_event=click_share appended as a query string.
            sb.append(String.format("プリ画像でみつけた『%s』\n", currentPic.getTitle()));
            sb.append(String.format("%s?app_share_event=click_share\n", currentPic.getWebUrl()));
        } catch (NullPointerException e) {
            Log.printStackTrace(e);
            activity.showAlertDialog("シェアに失敗しました。");
            return super.performClick();
        }

        String shareText = sb.toString();

        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        activity.startActivity(intent);

        // "share" is uploaded on every successful share. The place event follows only when
        // setPlace was given a non-null value.
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("share");

        if (null != place) {
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(place.getClickTdEventName());
        }

        return super.performClick();
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public enum Place {
        FLICK;

        /**
         * Maps each place to its event name. For example, FLICK gives "img_flick_share_button".
         * The empty string is returned only for a constant with no case.
         */
        public String getClickTdEventName() {
            switch (this) {
                case FLICK:
                    return "img_flick_share_button";
            }
            return "";
        }
    }

}
