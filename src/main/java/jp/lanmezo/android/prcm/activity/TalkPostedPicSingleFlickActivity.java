/*
 * Opens a flick view over a single talk picture, built from one of two intent extras: a gazo id
 * wrapped in a one-element id list, or a parcelled picture detail wrapped in a one-element detail
 * list. The gazo id is checked first, so it wins when both extras are present. With neither extra,
 * and always for the intent-based factory, an IllegalArgumentException is thrown.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;

import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.GazoIdListPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.PictureDetailListPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;

/**
 * トークの画像をフリック
 */
public final class TalkPostedPicSingleFlickActivity extends PrcmFlickActivityV2<PicturesListResultV2<?>> {

    public static final String INTENT_EXTRA_GAZO_ID = "gazo_id";
    public static final String INTENT_EXTRA_PICTURE_DETAIL = "picture_detail";

    @Override
    public PicturesListResultV2<?> onCreateListResult() {
    	if (getIntent().hasExtra(INTENT_EXTRA_GAZO_ID)){
    		// The -1 default is never used, because hasExtra was checked just before.
    		return new GazoIdListPicsResultV2(getApiAccessKey(), null, new long[]{getIntent().getLongExtra(INTENT_EXTRA_GAZO_ID, -1)});
    	}else if (getIntent().hasExtra(INTENT_EXTRA_PICTURE_DETAIL)){
    		return new PictureDetailListPicsResultV2(getApiAccessKey(), null, new PictureDetailResult[]{(PictureDetailResult)getIntent().getParcelableExtra(INTENT_EXTRA_PICTURE_DETAIL)});
    	}else{
    		throw new IllegalArgumentException("call this activity with gazo_id intent");    		
    	}
    }
    
    @Override
    public GazoIdListPicsResultV2 onCreateListResult(Intent data) {
		throw new IllegalArgumentException("call this activity with gazo_id intent");
	}

    @Override
    public final String getAnalyticsScreenName() {
        return "Talk Image Flick";
    }
}
