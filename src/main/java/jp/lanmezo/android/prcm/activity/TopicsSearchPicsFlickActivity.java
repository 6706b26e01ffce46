/*
 * Full-screen flick viewer for topic search pictures. The topic comes as a parcelable extra, read
 * in onNewIntent before the superclass handles the intent and again on the first screen-name
 * request. Its tag string is passed on when picture detail opens. Each time picture info updates,
 * the search keyword is saved to history. List results made from saved state or the intent are
 * passed through the cache's getNewerNoCheck.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.SearchPicsResultV2;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;

public class TopicsSearchPicsFlickActivity extends PrcmFlickActivityV2<SearchPicsResultV2> {
    public static final String INTENT_EXTRA_TOPICS = "INTENT_EXTRA_TOPICS";

    /**
     * Null until an intent carrying the topic extra is read; onClickDescription does nothing while
     * it is null.
     */
    protected AllTopicsResult.Topics topics = null;

    @Override
    public void onClickDescription(View view) {
        // Takes the picture at the flick view's current page; nothing opens when there is none.
        PictureDetailResult pictureResult = getResultList().getAt(flickView.getImagePageNo());
        if (pictureResult != null && topics != null) {
            String tag_url = topics.tag_string;
            Intent intent = getActivityLauncher().showPicDetailActivityIntent(pictureResult, tag_url);
            startActivity(intent);
        }
    }

    private boolean first = true;

    @Override
    public void onNewIntent(Intent intent) {
        // Read before super.onNewIntent, so the topic is set while the superclass processes the
        // intent.
        if (intent.hasExtra(INTENT_EXTRA_TOPICS)) {
            topics = (AllTopicsResult.Topics) intent.getParcelableExtra(INTENT_EXTRA_TOPICS);
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPostFlickedAnalytics() {
        AnalyticsUtils.getInstance(getContext()).
                trackPageView(getContext(), getAnalyticsScreenName());
    }

    @Override
    public void updatePicInfo() {
        // After the superclass refreshes the info, the request's keyword is saved to search
        // history, once per update.
        super.updatePicInfo();
        saveSearchHistoryOnFling(getResultList().getRequest().getKeyword());
    }

    @Override
    public final String getAnalyticsScreenName() {
        // The first call reads the topic from the intent, e.g. id "3" gives "Home Topic Image
        // Flick 3"; later calls give "Home Topic Image Flick:image_flick 3", or an empty suffix
        // without a topic.
        if (first) {
            first = false;
            Intent intent = getIntent();
            if (intent.hasExtra(INTENT_EXTRA_TOPICS)) {
                topics = (AllTopicsResult.Topics) intent.getParcelableExtra(INTENT_EXTRA_TOPICS);
                return "Home Topic Image Flick " + topics.id;
            }
        }

        return "Home Topic Image Flick:image_flick " + (topics != null ? topics.id : "");
    }

    @Override
    public SearchPicsResultV2 onCreateListResult(Bundle savedInstanceState) {
        SearchPicsResultV2 super_result = super.onCreateListResult(savedInstanceState);
        // The list the superclass builds is passed through the cache's getNewerNoCheck.
        return SearchPicsResultV2.cache.getNewerNoCheck(super_result);
    }

    @Override
    public SearchPicsResultV2 onCreateListResult(Intent intent) {
        SearchPicsResultV2 super_result = super.onCreateListResult(intent);
        return SearchPicsResultV2.cache.getNewerNoCheck(super_result);
    }

    @Override
    public SearchPicsResultV2 onCreateListResult() {
        // Refuses creation without saved state or an intent.
        throw new IllegalArgumentException("call this activity with ListResult intent");
    }
}
