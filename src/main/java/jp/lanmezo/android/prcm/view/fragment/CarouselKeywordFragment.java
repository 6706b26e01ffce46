/*
 * Shows a carousel card for a search keyword: the keyword, a total picture count and a cell of up
 * to six thumbnails. On first display it overlays a loading view and queues a low-priority search
 * request on the API channel. The task posts its result or error to a Handler created on the
 * fragment's thread, which removes the overlay and fills the views. The total count and result are
 * kept in the instance state, so a recreated fragment redraws without a new request. Tapping
 * anywhere on the card tracks an event and opens the search grid for that keyword.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.CarouselApi;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.view.KeywordImageCellView;
import jp.lanmezo.android.prcm.view.PrcmImageView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class CarouselKeywordFragment extends PrcmFragment {

    /**
     * Assigned in onAttach and used by the click listener to build the search grid intent.
     */
    private PrcmActivityLauncher launcher;

    /**
     * Programmatic frame holding the contents layout and, while a search runs, the loading overlay
     * on top of it.
     */
    private FrameLayout rootLayout;

    private LinearLayout contentsLayout;

    /**
     * These three views are null until initializeView runs with a non-null keyword; setKeyword and
     * setTotalCount check for that.
     */
    private KeywordImageCellView keywordImageCellView;

    private TextView keywordTextView;

    private TextView totalCountTextView;

    private static final String SAVEKEY_TOTAL_COUNT = "total_count";
    /**
     * Restored from state, replaced by the search total on success, and redisplayed unchanged on
     * error.
     */
    private int totalCount = 0;

    private static final String SAVEKEY_PIC_LIST = "pic_list";
    /**
     * Non-null means results are already available, so initializeView shows them instead of
     * starting a search.
     */
    private SearchPicturesResult searchPicturesResult = null;

    /**
     * Argument key for the contents passed to newInstance.
     */
    private static final String ARGUMENT_CONTENTS = "ARGUMENT_CONTENTS";

    /**
     * Contents travel as a parcelable fragment argument and are re-read in initializeView and on
     * each click.
     */
    public static CarouselKeywordFragment newInstance(CarouselApi.Contents contents) {
        CarouselKeywordFragment fragment = new CarouselKeywordFragment();
        fragment.setContentsArgument(contents);
        return fragment;
    }

    public CarouselApi.Contents getContentsArgument() {
        return (CarouselApi.Contents) getParcelableArgument(ARGUMENT_CONTENTS);
    }

    public void setContentsArgument(CarouselApi.Contents contents) {
        setParcelableArgument(ARGUMENT_CONTENTS, contents);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Activity開始を楽にする
        this.launcher = new PrcmActivityLauncher(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //ルートレイアウト生成
        rootLayout = new FrameLayout(getContext());
        // The whole card is the touch target, so a tap anywhere opens the search for its keyword.
        rootLayout.setClickable(true);
        rootLayout.setOnClickListener(new CarouselKeywordOnClickListener());

        //ステート値を読み込む
        if (savedInstanceState != null) {
            //トータル件数
            this.totalCount = savedInstanceState.getInt(SAVEKEY_TOTAL_COUNT, 0);

            //写真リスト
            this.searchPicturesResult = savedInstanceState.getParcelable(SAVEKEY_PIC_LIST);
        }

        //レイアウトを構築。
        initializeView(inflater, container, savedInstanceState);

        // Returned even when the keyword is null, in which case the frame stays empty but remains
        // clickable.
        return rootLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The search result is saved even when it is null, so a fragment recreated mid-load starts
        // the search again.
        super.onSaveInstanceState(outState);

        //トータル件数を保存
        outState.putInt(SAVEKEY_TOTAL_COUNT, totalCount);

        //写真リストを記録に保存
        outState.putParcelable(SAVEKEY_PIC_LIST, searchPicturesResult);
    }

    /**
     * bundleもしくは指定したコンテンツ情報をもとに画面を構築
     *
     * @param inflater An LayoutInflater object that can be used to inflate any views in the fragment
     * @param container This is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    protected void initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //コンテンツ読み込み
        CarouselApi.Contents contents = getContentsArgument();

        //キーワードを変数に記録
        String keyword = contents.getOptions().getKeyword();

        // A null keyword leaves the card blank and starts no search.
        if (keyword != null) {
            //ルートレイアウトを構築済みの状態にする。
            if (rootLayout != null) {
                // Clears earlier children so a repeated call does not stack a second contents
                // layout or leave an old overlay behind.
                rootLayout.removeAllViews();

                //コンテンツレイアウトを加える
                contentsLayout = (LinearLayout)inflater.inflate(R.layout.fragment_carousel_keyword_layout, container, false);
                //画像セルとキーワード、件数を設定するビューを取得
                keywordImageCellView = (KeywordImageCellView)contentsLayout.findViewById(R.id.KeywordImageCellView1);
                // These lookups must succeed before setKeyword and setTotalCount run, otherwise
                // those setters silently do nothing.
                keywordTextView = (TextView)contentsLayout.findViewById(R.id.keyword);
                totalCountTextView = (TextView)contentsLayout.findViewById(R.id.totalCount);

                //コンテンツレイアウトをルートレイアウトに追加
                rootLayout.addView(contentsLayout);

                //検索キーワードを表示
                setKeyword(keyword);

                // When a restored result exists, the saved count and pictures are shown directly,
                // with no request and no loading overlay.
                if (searchPicturesResult != null) {
                    setTotalCount(totalCount);

                    try {
                        // A reduced API result is shown as an error message in the cell instead of
                        // thumbnails.
                        keywordImageCellView.setPicturesResult(searchPicturesResult);

                    } catch (ApiResultReducedException ex) {
                        //エラー情報をもとにメッセージをセットする。
                        keywordImageCellView.setErrorMessage(ex);
                    }

                } else {
                    //検索結果を読み込む
                    loadSearchResult(keyword);
                }

                //相対密度
                float scale = PrcmDisplay.getRelativeDensity(getContext());

                //文字サイズ
                keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(14 * scale));
                // Base sizes of 14 and 12 px are scaled by the relative density and truncated. For
                // example, a scale of 1.5 gives 21 and 18 px.
                totalCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(12 * scale));
            }
        }
    }

    /**
     * キーワードタイトルを設定
     * @param keyword キーワード文字
     */
    protected void setKeyword(String keyword) {
        // Safe to call before the layout exists; it simply does nothing then.
        if (keywordTextView != null) {
            keywordTextView.setText(keyword);
        }
    }

    /**
     * 写真件数情報を設定
     * @param total 写真件数
     */
    protected void setTotalCount(int total) {
        if (totalCountTextView != null) {
            // The number is grouped using the default locale. For example, 12345 becomes
            // "（12,345枚）" where the locale groups with commas.
            totalCountTextView.setText(String.format("（%s枚）", NumberFormat.getNumberInstance().format(total)));
        }
    }

    /**
     * 指定のキーワード検索の内容を取得
     * @param keyword キーワード文字列
     */
    protected void loadSearchResult(final String keyword) {
        // The params start as WRAP_CONTENT but are widened below so the overlay covers the whole
        // card.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //ローディングビューを追加
        final PrcmImageView loadingView = new PrcmImageView(getContext());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Added on top of the contents layout inside the frame; only the task's onFinish or
        // onException removes it.
        rootLayout.addView(loadingView, lp);

        // The Handler binds to the looper of the thread running onCreateView, so the task's
        // callbacks touch views on that thread.
        final Handler handler = new Handler();
        ApiChannelTask<SearchPicturesResult> task;

        //リモートから取得
        task = new ListPicturesSearchPicsApiChannelTask(keyword, handler, loadingView);

        //優先順位を低めにしてリクエスト
        Channel
                .getApiRequestChannel()
                .putRequest(task, Channel.Priority.LOW);
    }

    /**
     * 写真検索タスク
     */
    private class ListPicturesSearchPicsApiChannelTask extends ApiChannelTask<SearchPicturesResult> {
        private final String keyword;
        private final Handler handler;
        /**
         * The overlay instance that this task must remove when it finishes, whichever way it ends.
         */
        private final PrcmImageView loadingView;

        public ListPicturesSearchPicsApiChannelTask(String keyword, Handler handler, PrcmImageView loadingView) {
            this.keyword = keyword;
            this.handler = handler;
            this.loadingView = loadingView;
        }

        @Override
        public SearchPicturesResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Starts from an empty field set, adds the fields the result type requires, and also
            // requests the "original" and "m" thumbnails for each picture.
            ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
            limiter.defaultEmpty();
            SearchPicturesResult.addRequiredApiFieldParameters(limiter);
            ApiFieldParameterLimiter p = limiter.get("pictures");
            p.get("thumbnails").addAll("original");
            p.get("thumbnails").addAll("m");

            //リモートから取得
            SearchPicturesResult result = ListPicturesApi.searchPics(getApiAccessKey(), keyword, 1, 6, limiter, false);

            // Requests page 1 with 6 pictures. An empty result is turned into an exception so it
            // takes the same error path as a failed request.
            if (result.getCount() == 0) {
                //0件の結果の場合、例外にしてonException()、もしくはonAuthorizationRequired()で処理をするのと同じ動作にする。
                throw new Exception();
            }

            // A first element that is null is treated like an empty result.
            if (result.getAt(0) == null) {
                //先頭の要素がnullの場合、例外にしてonException()、もしくはonAuthorizationRequired()で処理をするのと同じ動作にする。
                throw new Exception();
            }

            //正常終了
            return result;
        }

        @Override
        public void onFinish(final SearchPicturesResult result) throws Channel.RetryTaskDelayedSignal {
            // Posted through the handler because it changes views and fragment fields.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //ローディングビューの削除
                    rootLayout.removeView(loadingView);

                    //写真総数を取得
                    totalCount = result.getTotal();
                    // Stored so onSaveInstanceState can persist it and a recreated fragment skips
                    // the request.
                    searchPicturesResult = result;
                    setTotalCount(totalCount);

                    try {
                        keywordImageCellView.setPicturesResult(searchPicturesResult);

                    } catch (ApiResultReducedException ex) {
                        //エラー情報をもとにメッセージをセットする。
                        keywordImageCellView.setErrorMessage(ex);
                    }
                }
            });
        }

        @Override
        public String getKey() {
            // The key includes the keyword, so searches for different keywords get different keys.
            return "CarouselKeywordFragment.loadSearchResult." + keyword;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException ex) {
            // An authorization failure is shown exactly like any other error.
            onException(ex);
        }

        @Override
        public void onException(final Exception ex) {
            // On error the overlay is removed, the previous count (0 unless one was restored) is
            // shown, and the cell displays the exception's message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //ローディングビューの削除
                    rootLayout.removeView(loadingView);

                    //現在の写真総数を表示
                    setTotalCount(totalCount);

                    //エラー情報をもとにメッセージをセットする。
                    keywordImageCellView.setErrorMessage(ex);
                }
            });
        }
    }

    /**
     * Reads the contents from the arguments on each tap. It sends the event before opening the
     * search grid for the keyword.
     */
    private class CarouselKeywordOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //コンテンツ読み込み
            CarouselApi.Contents contents = getContentsArgument();

            //キーワードを読み込む
            String keyword = contents.getOptions().getKeyword();

            //GoogleAnalytics
            AnalyticsUtils
                    .getInstance(getContext())
                    .trackEvent(
                            CarouselKeywordFragment.this,
                            "home",
                            "click_carrousel",
                            keyword,
                            null);

            //選択したキーワードをもとに画面を開く
            startActivity(
                    launcher.showSearchGridActivityIntent(keyword)
            );
        }
    }
}
