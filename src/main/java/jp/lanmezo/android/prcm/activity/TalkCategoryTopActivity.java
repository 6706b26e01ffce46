/*
 * Shows one talk category as a looping, tabbed pager of its sub-categories, and keeps the
 * title-bar create button's keyword in step with the selected page. onCreate takes the category id
 * from the launch intent or from saved state. It then either restores a saved TalkCategoryResult
 * or queues GetTalkCategoryResultApiChannelTask on the API channel, and both routes end in
 * initialize, which builds the adapter, jumps to the requested sub-category and wires the tab
 * strip. PageChangeListener maps each selected pager position back to a real page and passes that
 * page's title, or null, to the create button.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nshmura.recyclertablayout.RecyclerTabLayout;

import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.adapter.LoopFragmentStatePagerAdapter;
import jp.lanmezo.android.prcm.adapter.TalkCategoryPagerAdapter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkCategoryResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.view.buttons.TalkCreateTitlebarIconView;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkCategoryTopActivity extends PrcmActivityMainV2
{
    @BindView(R.id.recycler_tab_layout)
    RecyclerTabLayout mRecyclerTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Required extra: onNewIntent throws InvalidParameterException when it is absent.
     */
    public final static String INTENT_EXTRA_TALK_CATEGORY_ID = "talk_category_id";
    /**
     * Optional extra: when it is missing the sub-category id stays 0, and initialize looks up the
     * page for id 0.
     */
    public final static String INTENT_EXTRA_TALK_SUB_CATEGORY_ID = "talk_sub_category_id";

    /**
     * Saved-state keys use the same strings as the intent extras, but they are read only from the
     * Bundle passed to onCreate.
     */
    private final static String SAVE_KEY_TALK_CATEGORY_ID = "talk_category_id";
    private final static String SAVE_KEY_TALK_SUB_CATEGORY_ID = "talk_sub_category_id";

    private final static String SAVE_KEY_TALK_CATEGORY_RESULT = "talk_category_result";

    private int talkCategoryId = 0;
    private int talkSubCategoryId = 0;
    /**
     * Null until the request finishes or a saved copy is restored. initialize must not run while
     * it is null, because it reads the name and the pages from it.
     */
    protected TalkCategoryResult talkCategoryResult;
    /**
     * Created only in initialize, so it is null until the category has loaded. PageChangeListener
     * checks for that.
     */
    private TalkCategoryPagerAdapter mPagerAdapter;

    private TalkCreateTitlebarIconView talkCreateTitlebarIconView;

    @Override
    public String getAnalyticsScreenName()
    {
        return "Talk Category";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_tab_talk_category_top);
        // Must follow setContentView, because binding looks up mRecyclerTabLayout and mViewPager
        // in the layout that was just set.
        ButterKnife.bind(this);

        talkCreateTitlebarIconView = new TalkCreateTitlebarIconView(this);
        talkCreateTitlebarIconView.setId(R.id.titlebar_talk_create_icon_button);
        addTitlebarIconRight(talkCreateTitlebarIconView, (ViewGroup) findViewById(R.id.root_layout));

        // Only a fresh start reads the intent and calls the API. A recreated activity restores
        // both ids and the parcelled result, then builds the pager without a request, unless no
        // result was saved, in which case it requests the category again.
        if (savedInstanceState == null)
        {

            // Called directly to parse the launch intent, so a missing category id fails here,
            // before any request is queued.
            onNewIntent(getIntent());

            // The task copies talkCategoryId when it is constructed, so this line must come after
            // onNewIntent has set the id.
            GetTalkCategoryResultApiChannelTask getChannelsApiChannelTask = new GetTalkCategoryResultApiChannelTask(new Handler(), talkCategoryId);
            Channel.getApiRequestChannel().putRequest(getChannelsApiChannelTask, Channel.Priority.HIGH);

        }
        else
        {

            talkCategoryId = savedInstanceState.getInt(SAVE_KEY_TALK_CATEGORY_ID);
            talkSubCategoryId = savedInstanceState.getInt(SAVE_KEY_TALK_SUB_CATEGORY_ID);

            talkCategoryResult = savedInstanceState.getParcelable(SAVE_KEY_TALK_CATEGORY_RESULT);

            if (talkCategoryResult == null)
            {
                GetTalkCategoryResultApiChannelTask getChannelsApiChannelTask = new GetTalkCategoryResultApiChannelTask(new Handler(), talkCategoryId);
                Channel.getApiRequestChannel().putRequest(getChannelsApiChannelTask, Channel.Priority.HIGH);
            }
            else
            {
                initialize();
            }

        }

    }

    @Override
    public void onNewIntent(Intent intent)
    {

        super.onNewIntent(intent);

        if (intent.hasExtra(INTENT_EXTRA_TALK_CATEGORY_ID))
        {
            talkCategoryId = intent.getIntExtra(INTENT_EXTRA_TALK_CATEGORY_ID, 0);
        }
        else
        {
            throw new InvalidParameterException();
        }

        // Overwritten only when the extra is present, so an intent without it keeps the previous
        // sub-category id.
        if (intent.hasExtra(INTENT_EXTRA_TALK_SUB_CATEGORY_ID))
        {
            talkSubCategoryId = intent.getIntExtra(INTENT_EXTRA_TALK_SUB_CATEGORY_ID, 0);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVE_KEY_TALK_CATEGORY_ID, talkCategoryId);
        outState.putInt(SAVE_KEY_TALK_SUB_CATEGORY_ID, talkSubCategoryId);

        // Written even while null, which happens when the request has not returned yet. The
        // restore branch in onCreate checks for that case.
        outState.putParcelable(SAVE_KEY_TALK_CATEGORY_RESULT, talkCategoryResult);

    }

    /**
     * Callers must set talkCategoryResult first. Example: if the requested sub-category sits on
     * real page 2, getCenterPosition(2).fake is the loop adapter's fake index for page 2, and
     * setCurrentItem opens the pager there.
     */
    public void initialize()
    {

        setTitle(talkCategoryResult.getName());

        mPagerAdapter = new TalkCategoryPagerAdapter(getSupportFragmentManager(), talkCategoryResult);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new PageChangeListener());

        int realPosition = mPagerAdapter.getPageInfoBySubCategoryId(talkSubCategoryId).getPageNumber();
        mViewPager.setCurrentItem(mPagerAdapter.getCenterPosition(realPosition).fake);

        // Runs last, once the pager already has an adapter and a current item.
        mRecyclerTabLayout.setUpWithViewPager(mViewPager);

    }

    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
    {

        /**
         * Private, so only the enclosing activity creates instances, in initialize.
         */
        private PageChangeListener()
        {
        }

        @Override
        public void onPageSelected(int fakePosition)
        {

            if (mPagerAdapter != null)
            {

                // The pager reports loop-adapter positions, so the position is converted before
                // the adapter is asked for page data.
                LoopFragmentStatePagerAdapter.Position realPosition = mPagerAdapter.positionFakeToReal(fakePosition);

                String keyword = null;

                // A page whose sub-category id is 0 clears the keyword by passing null; any other
                // page passes its tab title.
                if (mPagerAdapter.getPageInfo(realPosition).getSubCategoryId() != 0)
                {

                    keyword = mPagerAdapter.getPageTitle(realPosition);

                }

                talkCreateTitlebarIconView.setKeyword(keyword);

            }

        }

    }

    public class GetTalkCategoryResultApiChannelTask extends ApiChannelTask<TalkCategoryResult>
    {

        /**
         * The task's own copy of the id shadows the activity field, so the request keeps the id it
         * was created with.
         */
        int talkCategoryId = 0;

        public GetTalkCategoryResultApiChannelTask(Handler handler, int tId)
        {

            super(handler);

            talkCategoryId = tId;

        }

        @Override
        public void onException(Exception exception)
        {

            hideOverlappedContentLoadingView();

            showErrorAlertDialog(exception);

        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException exception)
        {

            // Handled like any other failure: the loading overlay is hidden and an error dialog is
            // shown.
            onException(exception);

        }

        @Override
        public void onQueued()
        {

            // The overlay appears when the task is queued and is hidden again in onFinish or
            // onException.
            showOverlapContentLoadingView(R.id.loading_layout);

        }

        @Override
        public TalkCategoryResult doTask() throws Channel.RetryTaskDelayedSignal, Exception
        {

            return TalkApi.talkCategory(getApiAccessKey(), talkCategoryId, null);

        }

        @Override
        public void onFinish(TalkCategoryResult result) throws Channel.RetryTaskDelayedSignal
        {

            // Stored before initialize, which reads this field. Storing it also lets
            // onSaveInstanceState keep it.
            talkCategoryResult = result;

            initialize();

            // Hidden only after the pager is built, so the overlay covers the setup.
            hideOverlappedContentLoadingView();

        }

        @Override
        public String getKey()
        {
            // The key is fixed, so it is the same for every instance of this task.
            return "TalkCategoryTopActivity.GetTalkCategoryResultApiChannelTask";
        }

    }

}
