/*
 * Wraps a list adapter and inserts ad rows among its items, so every position has to be mapped
 * between the outer list and the wrapped adapter. After every AD_BLEND_RATIO content rows counted
 * from AD_BLEND_START, one position is an ad; with repeat off, only the first such position is.
 * The calc* methods convert counts and positions between the two numberings, and
 * isAdPageNotRecursive decides which positions getView sends to getAdView instead of the inner
 * adapter. The host supplies a BlendAdStatus through BlendAdAdapterInterface, and its ad name
 * picks one of the nested view classes; while that status is null the adapter shows a single
 * loading row. Each ad view is constructed and then initialize() is called, which lays out a
 * progress spinner and starts the network request.
 */
package jp.lanmezo.android.prcm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.elvovia.ad.FiveAdState;
import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.adgeneration.ADGListener;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.util.Arrays;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.ListLoadingMessageView;

import ads.ProfitXNativeAd;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class BlendAdAdapter extends BaseAdapter {

    /**
     * getAdView(String, View) compares these names with BlendAdStatus.getAdName() and with
     * defaultAdName to choose the view class.
     */
    public static final String AD_NAME_NEND = "Nend";
    public static final String AD_NAME_FIVE_AD = "FiveAd";
    public static final String AD_NAME_AD_GENERATION = "AdGeneration";
    public static final String AD_NAME_EMPTY = "empty";
    public static final String AD_NAME_PROFITX = "ProfitX";
    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> IMAGE_GRID_AD_NAME_LIST = Arrays.asList(
            AD_NAME_AD_GENERATION,
            AD_NAME_FIVE_AD,
            AD_NAME_EMPTY
    );
    /**
     * getItemId returns this base plus the position for ad rows, so each ad row gets a distinct
     * id.
     */
    private static final long ID_AD_START = 9151314442816847872L;
    /**
     * Number of content rows placed before each ad slot, and a divisor in the calc methods.
     */
    private final int AD_BLEND_RATIO;
    /**
     * Positions below this offset pass through unchanged and never hold an ad.
     */
    private final int AD_BLEND_START;
    /**
     * When false, only one ad slot is inserted, right after the first AD_BLEND_RATIO content rows
     * past AD_BLEND_START.
     */
    private final boolean AD_BLEND_REPEAT;
    /**
     * Queried on every getCount, getItem, getItemId and getView call rather than cached, so a
     * change of BlendAdStatus takes effect at the next call.
     */
    private final BlendAdAdapterInterface fragment;
    /**
     * May itself be a BlendAdAdapter; the recursive calc and isAdPage methods then walk each
     * nesting level.
     */
    private BaseAdapter innerAdapter;
    /**
     * Fallback network, used when the status names none of the known ads.
     */
    private String defaultAdName = AD_NAME_AD_GENERATION;

    /**
     * Puts an ad after every ratio rows from position zero, repeating, and keeps the AdGeneration
     * default.
     */
    public BlendAdAdapter(BlendAdAdapterInterface fragment, BaseAdapter innerAdapter, int ratio) {
        this.fragment = fragment;
        AD_BLEND_RATIO = ratio;
        AD_BLEND_REPEAT = true;
        AD_BLEND_START = 0;
        this.innerAdapter = innerAdapter;
    }

    /**
     * Copies the option values, so later changes to the options object do not affect this adapter.
     */
    public BlendAdAdapter(BlendAdAdapterInterface fragment, BaseAdapter innerAdapter, BlendAdOptions options) {
        this.fragment = fragment;
        AD_BLEND_RATIO = options.ratio;
        AD_BLEND_REPEAT = options.repeat;
        AD_BLEND_START = options.start;
        setDefaultAdName(options.defaultAdName);
        this.innerAdapter = innerAdapter;
    }

    /**
     * Picks the network from the host's current status; getView calls this only after checking
     * that the status is non-null.
     */
    private View getAdView(View convertView) {
        final BlendAdStatus blendAdStatus = fragment.getBlendAdStatus();
        final String adName = blendAdStatus.getAdName();
        return getAdView(adName, convertView);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return innerAdapter.areAllItemsEnabled();
    }

    /**
     * 広告を考慮した画像ページ番号を取得します。
     * BlendAdAdapterのインスタンスが入れ子になった場合使用します。
     *
     * @param pageNo 画像ページ番号(ただしBlendAdAdapterの段数によっては、実際の表示位置とは異なる)
     *               画像ページ番号-広告の枚数
     *               BlendAdAdapterが入れ子になっているときは、その数だけ繰り返し呼び出す。
     */
    public int calcBlendedPageNo(int pageNo) {
        // Applies this level's mapping first and then passes the result to the inner
        // BlendAdAdapter, so each nesting level adds its own ad slots on top of the count.
        pageNo = calcBlendedPageNoNotRecursive(pageNo);
        if (innerAdapter instanceof BlendAdAdapter)
            pageNo = ((BlendAdAdapter) innerAdapter).calcBlendedPageNo(pageNo);
        return pageNo;
    }

    /**
     * Converts a content count into a blended count. Example with ratio 5, start 0 and repeat: 12
     * items give floor(12 / 5 * 6) = floor(14.4) = 14 positions, with ads at 5 and 11. Four items
     * stay 4, because no slot is reached.
     */
    public int calcBlendedPageNoNotRecursive(int pageNo) {

        // 広告開始前など
        if (pageNo - AD_BLEND_START < AD_BLEND_RATIO) {
            return pageNo;
        } else {

            // 前回の広告が最後のとき
            if (!AD_BLEND_REPEAT) {
                if (pageNo - AD_BLEND_START < AD_BLEND_RATIO) {
                    return pageNo;
                } else {
                    return pageNo + 1;
                }
            } else {
                // Scales the counted part by (ratio + 1) / ratio to make room for one ad per ratio
                // rows. Example: ratio 3, start 2 and 8 items give floor(6 / 3 * 4) + 2 = 10
                // positions, with ads at 5 and 9.
                pageNo = (int) Math.floor(
                                (double) (pageNo - AD_BLEND_START)
                                        / (double) (AD_BLEND_RATIO) * (AD_BLEND_RATIO+1))
                                + AD_BLEND_START;
            }
        }
        return pageNo;
    }

    /**
     * 広告を考慮した画像ページ番号を取得します。
     * BlendAdAdapterのインスタンスが入れ子になった場合使用します。
     *
     * @param pageNo 画像ページ番号+広告の枚数
     *               BlendAdAdapterが入れ子になっているときは、その数だけ繰り返し呼び出す。
     */
    public int calcImagePageNo(int pageNo) {
        // Strips this level's ad slots first and then hands the result to the inner
        // BlendAdAdapter, the reverse of the order used in calcBlendedPageNo.
        pageNo = calcImagePageNoNotRecursive(pageNo);
        if (innerAdapter instanceof BlendAdAdapter) {
            pageNo = ((BlendAdAdapter) innerAdapter).calcImagePageNo(pageNo);
        }
        return pageNo;
    }

    /**
     * Maps an outer position to the inner adapter's index. Example with ratio 5, start 0 and
     * repeat: position 7 gives floor(8 / 6 * 5) = floor(6.67) = 6, because position 5 was an ad.
     * An ad position maps to the following content index, so callers check isAdPageNotRecursive
     * first.
     */
    public int calcImagePageNoNotRecursive(int pageNo) {
        // Positions before the start have no ads ahead of them and keep their number.
        if (pageNo - AD_BLEND_START < 0) {
            return pageNo;
        }
        // The +1 counts the current row, so the last content row of a group still maps inside that
        // group: ratio 5, position 4 gives floor(5 / 6 * 5) = 4.
        if (AD_BLEND_REPEAT) {
            pageNo = (int) Math.floor(
                            (double) (pageNo-AD_BLEND_START+1) / (double)(AD_BLEND_RATIO+1)*(double)AD_BLEND_RATIO)
                            + AD_BLEND_START;
        } else if (pageNo - AD_BLEND_START <= AD_BLEND_RATIO) {
            return pageNo;
        } else {
            pageNo--;
        }
        return pageNo;
    }

    @Override
    public int getCount() {
        // An empty inner adapter hides the ad slots as well, so an ad never shows on its own.
        if (innerAdapter.getCount() == 0) return 0;
        // While the status is unknown the list gets one row, which getView fills with a loading
        // message.
        if (fragment.getBlendAdStatus() == null) return 1;
        // innerAdapter.getCount() already includes the slots of any nested BlendAdAdapter, so only
        // this level's slots are added here.
        return calcBlendedPageNoNotRecursive(innerAdapter.getCount());
    }

    public BaseAdapter getInnerAdapter() {
        return innerAdapter;
    }

    @Override
    public Object getItem(int position) {
        final BlendAdStatus blendAdStatus = fragment.getBlendAdStatus();
        // Ad rows and the loading state report a boxed Integer 0 instead of an inner item.
        if (blendAdStatus == null) return 0;

        if (isAdPageNotRecursive(position)) {
            return 0;
        } else {
            return innerAdapter.getItem(calcImagePageNoNotRecursive(position));
        }
    }

    @Override
    public long getItemId(int position) {
        if (fragment.getBlendAdStatus() == null) {
            return 0;
        }
        // Ad ids are built from the position; content ids come from the inner adapter at the
        // mapped index.
        if (isAdPageNotRecursive(position)) {
            return ID_AD_START + position;
        } else {
            return innerAdapter.getItemId(calcImagePageNoNotRecursive(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (fragment.getBlendAdStatus() == null) {
            // The loading row gets the second extra type, innerAdapter.getViewTypeCount() + 1,
            // which stays below getViewTypeCount().
            return innerAdapter.getViewTypeCount() + 1;
        }

        if (isAdPageNotRecursive(position)) {
            // All ad rows share the first extra type, and a list view recycles views by type, so a
            // convertView passed for an ad position comes from another ad row.
            return innerAdapter.getViewTypeCount();
        } else {
            return innerAdapter.getItemViewType(calcImagePageNoNotRecursive(position));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BlendAdStatus blendAdStatus = fragment.getBlendAdStatus();
        if (blendAdStatus == null) {
            // A new loading view is built on each call, and convertView is not reused.
            return new ListLoadingMessageView(fragment.getContext());
        }

        final View view;
        if (isAdPageNotRecursive(position)) {
            view = getAdView(convertView);
        } else {
            // Passes the mapped index and the same convertView to the inner adapter.
            view = innerAdapter.getView(calcImagePageNoNotRecursive(position), convertView, parent);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // 広告がもう一種類ある
        return innerAdapter.getViewTypeCount() + 2;
    }

    @Override
    public boolean hasStableIds() {
        return innerAdapter.hasStableIds();
    }

    /**
     * ある番号のページが広告ページかとうか
     * 実際の画像ページ番号を引数に取るのではないので注意。
     *
     * @param position 実際のページ番号ではなくAdapterに割り振られるページ番号(総ページ数+広告ページ数)
     */
    public boolean isAdPage(int position) {
        // Checks this level first, then maps the position into the inner numbering and asks the
        // inner BlendAdAdapter, so an ad inserted by any nesting level is detected.
        if (isAdPageNotRecursive(position)) {
            return true;
        }
        if (innerAdapter instanceof BlendAdAdapter) {
            return ((BlendAdAdapter) innerAdapter).isAdPage(calcImagePageNoNotRecursive(position));
        } else {
            return false;
        }
    }

    /**
     * ある番号のページが広告ページかとうかを取得します。
     * 実際の画像ページ番号を引数に取るのではないので注意。
     * BlendAdAdapterが入れ子になったときに再帰的に使用します。
     */
    public boolean isAdPageNotRecursive(int position) {
        if (position - AD_BLEND_START < 0) {
            return false;
        }

        if (AD_BLEND_REPEAT) {
            // With ratio 5 and start 0, positions 5, 11 and 17 make position + 1 a multiple of 6
            // and are ads: each group is ratio content rows followed by one ad.
            return (position - AD_BLEND_START + 1) % (AD_BLEND_RATIO + 1) == 0;
        } else {
            // Without repeat, only position AD_BLEND_START + AD_BLEND_RATIO matches.
            return position - AD_BLEND_START + 1 == AD_BLEND_RATIO + 1;
        }
    }

    @Override
    public boolean isEmpty() {
        return innerAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return innerAdapter.isEnabled(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Forwards to the inner adapter, because registerDataSetObserver attaches observers there
        // and this adapter's own observer list stays empty.
        innerAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        innerAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the inner adapter, so that adapter's own notifyDataSetChanged
        // reaches the list view directly.
        innerAdapter.registerDataSetObserver(observer);
    }

    /**
     * Called from the options constructor; a later call changes the fallback for subsequent
     * getAdView calls.
     */
    public void setDefaultAdName(String defaultAdName) {
        this.defaultAdName = defaultAdName;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        innerAdapter.unregisterDataSetObserver(observer);
    }

    private View getAdView(@NonNull String adName, View convertView) {
        // Each network branch builds a fresh view on every call and ignores convertView; only the
        // empty branch reuses it.
        if (AD_NAME_FIVE_AD.equals(adName)) {
            BlendFiveAdView blendFiveAdView = new BlendFiveAdView(
                    fragment.getContext(),
                    fragment.getFiveAdSlotId(),
                    fragment.getAdGenerationLocationId());
            blendFiveAdView.initialize();
            convertView = blendFiveAdView;
        } else if (AD_NAME_AD_GENERATION.equals(adName)) {
            BlendRectangleAdView blendAdGenerationAdView;
            // One particular location id selects the full-width HomeBlendAdGenerationAdView; any
            // other id gets the rectangle view with a default 300dp height.
            if (fragment.getAdGenerationLocationId().equals("52956")) {
                blendAdGenerationAdView = new HomeBlendAdGenerationAdView(
                        fragment.getContext(),
                        fragment.getAdGenerationLocationId());
                blendAdGenerationAdView.initialize();
            } else {
                blendAdGenerationAdView = new BlendAdGenerationAdView(
                        fragment.getContext(),
                        fragment.getAdGenerationLocationId());
                blendAdGenerationAdView.initialize();
            }
            convertView = blendAdGenerationAdView;
        } else if (AD_NAME_NEND.equals(adName)) {
            final BlendNendAdView blendNendAdView = new BlendNendAdView(
                    fragment.getContext(),
                    fragment.getNendAdParam());
            blendNendAdView.initialize();
            convertView = blendNendAdView;
        } else if (AD_NAME_PROFITX.equals(adName)) {
            final BlendProfitXAdView blendProfitXAdView = new BlendProfitXAdView(
                    fragment.getContext(),
                    fragment.getProfitXTagId(),
                    fragment.getProfitXAdLayoutId());
            blendProfitXAdView.initialize();
            convertView = blendProfitXAdView;
        } else if (AD_NAME_EMPTY.equals(adName)) {
            // A recycled empty view is reused as it is, without calling initialize again.
            if (!(convertView instanceof BlendEmptyAdView)) {
                final BlendEmptyAdView blendEmptyAdView = new BlendEmptyAdView(
                        fragment.getContext());
                blendEmptyAdView.initialize();
                convertView = blendEmptyAdView;
            }
        } else {
            // Any other name falls back to defaultAdName. This includes null, because each
            // constant's equals returns false for it.
            convertView = getAdView(defaultAdName, convertView);
        }
        return convertView;
    }

    /**
     * Supplies the adapter's current status and the ids for each network; the context it returns
     * is passed to every ad view's constructor.
     */
    public interface BlendAdAdapterInterface {

        /**
         * Returning null puts the adapter into its single loading-row state.
         */
        BlendAdStatus getBlendAdStatus();

        Context getContext();

        NendAdParam getNendAdParam();

        String getProfitXTagId();

        int getProfitXAdLayoutId();

        String getFiveAdSlotId();

        String getAdGenerationLocationId();
    }

    /**
     * Parcelable carrier for the spot id and API key that BlendNendAdView passes to NendAdView.
     */
    public static final class NendAdParam implements Parcelable {
        private final int spotId;
        private final String apiKey;

        public NendAdParam(int spotId, String apiKey) {
            this.spotId = spotId;
            this.apiKey = apiKey;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in NendAdParam(Parcel): the int first,
            // then the string.
            dest.writeInt(spotId);
            dest.writeString(apiKey);
        }

        /**
         * Static creator required by Parcelable; it rebuilds instances through the Parcel
         * constructor.
         */
        public static final Creator<NendAdParam> CREATOR = new Creator<NendAdParam>() {
            @Override
            public NendAdParam createFromParcel(Parcel source) {
                return new NendAdParam(source);
            }

            @Override
            public NendAdParam[] newArray(int size) {
                return new NendAdParam[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel wrote them.
         */
        public NendAdParam(Parcel dest) {
            spotId = dest.readInt();
            apiKey = dest.readString();
        }
    }

    /**
     * Mutable defaults for the options constructor: an ad after every 5 rows from position 0,
     * repeating, with AdGeneration as the fallback.
     */
    public static final class BlendAdOptions {
        public int ratio = 5;
        public boolean repeat = true;
        public int start = 0;
        public String defaultAdName = AD_NAME_AD_GENERATION;
    }

    /**
     * Base class for every ad row view; getAdView constructs one and then calls initialize, which
     * subclasses override to add their children and start loading.
     */
    public abstract static class BlendRectangleAdView extends RelativeLayout {
        /**
         * Keeps the constructor's context; subclasses check it for PrcmContextWrapper and build
         * their child views with it.
         */
        protected Context mContext;

        public BlendRectangleAdView(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * No-op by default, so a subclass that needs no setup need not override it.
         */
        public void initialize() {}

        public Context getMContext() {
            return mContext;
        }
    }

    /**
     * Nend row: a NendAdView over a centred spinner in a 300dp-high row, with the spinner hidden
     * once an ad arrives.
     */
    @SuppressLint("ViewConstructor")
    public static class BlendNendAdView extends BlendRectangleAdView {

        private final NendAdParam param;

        public BlendNendAdView(Context context, NendAdParam param) {
            super(context);
            this.param = param;
        }

        @Override
        public void initialize() {
            final NendAdView nendAdView;

            nendAdView = new NendAdView(getContext().getApplicationContext(),
                    param.spotId, param.apiKey);

            final ProgressBar progressBar;
            progressBar = new ProgressBar(mContext);
            // Created here, so its posts run on the looper of the thread that calls initialize;
            // the listener uses it to hide the spinner on that thread.
            final Handler handler = new Handler();

            setGravity(Gravity.CENTER);

            // 非同期でloadAdを行う
            MyAsyncTask<Void> task = new MyAsyncTaskLoadAd(nendAdView);
            // loadAd runs inside MyAsyncTask.__doInBackground, and the post-execute step does
            // nothing.
            task.execute();

            // Nend用のリスナー
            final NendAdListener nadListener = new NendAdViewNendAdListener(handler, progressBar);
            nendAdView.setListener(nadListener);

            // progressBarを表示する
            final int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));

            final ViewGroup frameLayout;
            frameLayout = new FrameLayout(mContext);
            frameLayout.addView(nendAdView);

            final float density = PrcmDisplay.getRelativeDensity(mContext);
            // The spinner is 60 scaled by PrcmDisplay.getRelativeDensity and truncated to int,
            // centred over the ad in the FrameLayout.
            frameLayout.addView(
                    progressBar,
                    new FrameLayout.LayoutParams(
                            Double.valueOf(60 * density).intValue(),
                            Double.valueOf(60 * density).intValue(),
                            Gravity.CENTER));

            addView(frameLayout);
            setGravity(Gravity.CENTER);
        }

        /**
         * Holds the NendAdView it was given and calls its loadAd in the background step.
         */
        public static class MyAsyncTaskLoadAd extends MyAsyncTask<Void> {

            private final NendAdView view;

            public MyAsyncTaskLoadAd(NendAdView view) {
                this.view = view;
            }

            @Override
            public Void __doInBackground() {
                view.loadAd();
                return null;
            }

            @Override
            public void __onPostExecute(Void nothing) {

            }
        }

        /**
         * Only onReceiveAd acts, hiding the spinner through the handler; failure, click and
         * dismiss callbacks do nothing, so after a failure the spinner stays visible.
         */
        public static class NendAdViewNendAdListener implements NendAdListener {

            private final Handler handler;
            private final ProgressBar progressBar;

            public NendAdViewNendAdListener(Handler handler, ProgressBar progressBar) {
                this.handler = handler;
                this.progressBar = progressBar;
            }

            @Override
            public void onReceiveAd(final NendAdView nendAdView) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(NendAdView nendAdView) {

            }

            @Override
            public void onClick(NendAdView nendAdView) {

            }

            @Override
            public void onDismissScreen(NendAdView nendAdView) {

            }
        }
    }

    /**
     * Placeholder row for the empty ad name, with no children added.
     */
    public static class BlendEmptyAdView extends BlendRectangleAdView {

        public BlendEmptyAdView(Context context) {
            super(context);
        }

        @Override
        public void initialize() {
            ViewGroup.LayoutParams params;
            params = getLayoutParams();
            // getLayoutParams() is declared to return ViewGroup.LayoutParams, so this test fails
            // only when it returns null; in that case full-width, wrap-content params are
            // supplied.
            if (!(params instanceof ViewGroup.LayoutParams)) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            setLayoutParams(params);
        }
    }

    /**
     * ProfitX native row: shows the ad's inflated layout with its bottom line hidden, and logs an
     * impression event for two specific tag ids.
     */
    @SuppressLint("ViewConstructor")
    public static class BlendProfitXAdView extends BlendRectangleAdView {

        private final String tagId;

        private final int layoutId;

        public BlendProfitXAdView(Context context, String tagId, int layoutId) {
            super(context);
            this.tagId = tagId;
            this.layoutId = layoutId;
        }

        @Override
        public void initialize() {

            ProfitXNativeAd mProfitXAd = new ProfitXNativeAd(getContext(),
                    tagId, LayoutInflater.from(getContext()), layoutId);
            final ViewGroup frameLayout = new FrameLayout(mContext);
            // The ad's view is cast to ViewGroup and searched for R.id.line_bottom, so the
            // supplied layout needs a ViewGroup root that contains that id.
            final ViewGroup adView = (ViewGroup) mProfitXAd.getView();

            // INVISIBLE keeps the line's space in the layout, unlike GONE.
            adView.findViewById(R.id.line_bottom).setVisibility(View.INVISIBLE);
            frameLayout.addView(adView);

            addView(frameLayout);
            setGravity(Gravity.CENTER);

            // The event is uploaded each time initialize runs, that is, each time getAdView builds
            // this view; tag ids other than these two send nothing.
            if ("15970".equals(tagId)) { // トーク list ad
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "profitx",
                        "talksearchresult_nativead",
                        null,
                        "Talk List",
                        null
                );
            } else if ("16912".equals(tagId)) { // ホーム list ad
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "profitx",
                        "searchhistory_nativead",
                        null,
                        "Home",
                        null
                );
            }
        }
    }

    /**
     * AdGeneration rectangle row: an ADG view with RECT frame size over a spinner, whose listener
     * hides the spinner, logs results and retries some failures.
     */
    @SuppressLint("ViewConstructor")
    public static class BlendAdGenerationAdView extends BlendRectangleAdView {

        private final String locationId;

        public BlendAdGenerationAdView(Context context, String locationId) {
            super(context);
            // TextUtils.isEmpty also rejects null, so this view cannot be built without a location
            // id.
            if (TextUtils.isEmpty(locationId)) {
                throw new IllegalArgumentException("AdGeneration locationId must be set.");
            }
            this.locationId = locationId;
        }

        @Override
        public void initialize() {
            ADG adg;
            // When the context wraps an activity, the ADG view is given that Activity instead of
            // the wrapper.
            if (mContext instanceof PrcmContextWrapper) {
                Activity activity = ((PrcmContextWrapper) mContext).getActivity();
                adg = new ADG(activity);
            } else {
                adg = new ADG(mContext);
            }

            final Handler handler = new Handler();

            final ProgressBar progressBar;
            progressBar = new ProgressBar(mContext);

            adg.setLocationId(locationId);
            adg.setAdFrameSize(ADG.AdFrameSize.RECT);
            // The listener keeps this view and adg so it can add a received native ad view and
            // restart loading after some errors.
            final ADGInterstitialListener listener = new ViewADGInterstitialListener(handler, progressBar, mContext, this, adg);
            adg.setAdListener(listener);

            final int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            // Existing params are kept; only a view without any gets full width and 300dp height.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (!(params instanceof ViewGroup.LayoutParams)) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
            }
            setLayoutParams(params);

            final ViewGroup frameLayout = new FrameLayout(mContext);
            frameLayout.addView(adg);

            final float density = PrcmDisplay.getRelativeDensity(mContext);
            frameLayout.addView(
                    progressBar,
                    new FrameLayout.LayoutParams(
                            Double.valueOf(60 * density).intValue(),
                            Double.valueOf(60 * density).intValue(),
                            Gravity.CENTER));

            addView(frameLayout);
            setGravity(Gravity.CENTER);

            // Loading starts only after the listener is set and the views are added, so the
            // callbacks find the spinner in place.
            adg.start();
        }

        /**
         * Registered through ADG.setAdListener; it handles both the plain receive callback and the
         * one that carries an ad object.
         */
        public static class ViewADGInterstitialListener extends ADGInterstitialListener {

            private final Handler handler;
            private final ProgressBar progressBar;
            private final Context mContext;
            private final BlendAdGenerationAdView adContainer;
            private final ADG adg;

            public ViewADGInterstitialListener(Handler handler, ProgressBar progressBar, Context context, BlendAdGenerationAdView adContainer, ADG adg) {
                this.handler = handler;
                this.progressBar = progressBar;
                mContext = context;
                this.adContainer = adContainer;
                this.adg = adg;
            }

            @Override
            public void onReceiveAd(Object o) {
                super.onReceiveAd(o);
                // Only a NativeAd object is handled: FANHelper builds its layout, the ad is
                // registered for interaction with this container and its media view, and the
                // layout is added centred. Any other object is ignored.
                if (adg != null) {
                    if (o instanceof NativeAd) {
                        NativeAd ad = (NativeAd) o;
                        final View facebookView = FANHelper.getFANFrameLayout(ad, mContext);
                        ad.registerViewForInteraction(adContainer, (MediaView) facebookView.findViewById(R.id.fb_nativead_view_media_view));
                        adg.setAutomaticallyRemoveOnReload(facebookView);
                        adContainer.addView(facebookView,
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        adContainer.setGravity(Gravity.CENTER);
                    }
                }
            }

            @Override
            public void onReceiveAd() {
                // Posting through the handler hides the spinner on the thread that created the
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // Logs a success event with fixed network, placement and id values, whatever the
                // location id.
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "adgene",
                        "scroll_rectangle",
                        "22112",
                        null,
                        "success"
                );
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode e) {
                // A failure event is logged first, for every error code.
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "adgene",
                        "scroll_rectangle",
                        "22112",
                        null,
                        "failure"
                );
                // Limit, connection and no-ad errors end the request; any other error calls
                // adg.start() again, and a new attempt that fails the same way starts yet another.
                switch(e){
                    case EXCEED_LIMIT:
                    case NEED_CONNECTION:
                    case NO_AD:
                        break;
                    default:
                        if (adg != null) {
                            adg.start();
                        }
                        break;
                }
            }

            @Override
            public void onCloseInterstitial() {

            }
        }
    }

    /**
     * Full-width AdGeneration row used for one location id: the requested frame is the display
     * width by 250, and native ads fill the row's width.
     */
    @SuppressLint("ViewConstructor")
    public static class HomeBlendAdGenerationAdView extends BlendRectangleAdView {

        private final String locationId;

        public HomeBlendAdGenerationAdView(Context context, String locationId) {
            super(context);
            if (TextUtils.isEmpty(locationId)) {
                throw new IllegalArgumentException("AdGeneration locationId must be set.");
            }
            this.locationId = locationId;
        }

        @Override
        public void initialize() {
            ADG adg;
            if (mContext instanceof PrcmContextWrapper) {
                Activity activity = ((PrcmContextWrapper) mContext).getActivity();
                adg = new ADG(activity);
            } else {
                adg = new ADG(mContext);
            }

            final Handler handler = new Handler();

            final ProgressBar progressBar;
            progressBar = new ProgressBar(mContext);

            adg.setLocationId(locationId);
            adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(PrcmDisplay.getWidth(mContext), 250));
            final ADGListener listener = new ViewADGListener(handler, progressBar, mContext, this, adg);
            adg.setAdListener(listener);
            adg.setFillerRetry(false);
            adg.setUsePartsResponse(true);

            // Unlike the rectangle view, any existing params are always replaced with full width
            // and wrap-content height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);

            ViewGroup frameLayout = new FrameLayout(mContext);
            frameLayout.addView(adg);

            float density = PrcmDisplay.getRelativeDensity(mContext);
            frameLayout.addView(
                    progressBar,
                    new FrameLayout.LayoutParams(
                            Double.valueOf(60 * density).intValue(),
                            Double.valueOf(60 * density).intValue(),
                            Gravity.CENTER));
            addView(frameLayout);
            setGravity(Gravity.CENTER);

            adg.start();
        }

        public static class ViewADGListener extends ADGListener {

            private final Handler handler;
            private final ProgressBar progressBar;
            private final Context mContext;
            private final HomeBlendAdGenerationAdView adContainer;
            private final ADG adg;

            public ViewADGListener(Handler handler, ProgressBar progressBar, Context context, HomeBlendAdGenerationAdView adContainer, ADG adg) {
                this.handler = handler;
                this.progressBar = progressBar;
                mContext = context;
                this.adContainer = adContainer;
                this.adg = adg;
            }

            @Override
            public void onReceiveAd(Object o) {
                super.onReceiveAd(o);
                // The spinner is hidden in both receive callbacks, whether or not the object is a
                // native ad.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                if (adg != null) {
                    // Only ADGNativeAd objects are shown: the information icon is set to default,
                    // FANHelper builds the layout, which is added at full width, and an impression
                    // event is logged for each ad received.
                    if (o instanceof ADGNativeAd) {
                        ADGNativeAd ad = (ADGNativeAd) o;
                        adg.setInformationIconViewDefault(true);
                        final FrameLayout facebookView = FANHelper.getFANFrameLayout(ad, mContext);
                        adg.setAutomaticallyRemoveOnReload(facebookView);
                        adContainer.addView(facebookView,
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        adContainer.setGravity(Gravity.CENTER);

                        TreasureDataUtils.getInstance().uploadAdImpEvent(
                                "adgene",
                                "searchhistory_nativead",
                                null,
                                "Home",
                                null
                        );
                    }
                }
            }

            @Override
            public void onReceiveAd() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode e) {
                // Same retry rule as the rectangle listener, but no failure event is logged.
                switch(e){
                    case EXCEED_LIMIT:
                    case NEED_CONNECTION:
                    case NO_AD:
                        break;
                    default:
                        if (adg != null) {
                            adg.start();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Five row that extends the rectangle AdGeneration view, so it can run the parent's initialize
     * when the Five slot is in error at once or reports an error later.
     */
    @SuppressLint("ViewConstructor")
    public static class BlendFiveAdView extends BlendAdGenerationAdView
        implements FiveAdListener
    {

        private final String slotId;

        /**
         * Created in initialize; onFiveAdError and onFiveAdStart post through it, so they rely on
         * initialize having run.
         */
        private Handler handler;

        /**
         * Set only on the Five path; the immediate-error path returns before this field is
         * assigned, so it stays null there.
         */
        private ProgressBar progressBar;

        public BlendFiveAdView(Context context, String slotId, String locationId) {
            // The parent constructor runs first, so an empty location id is rejected before the
            // slot id is checked; both ids are required.
            super(context, locationId);

            if (TextUtils.isEmpty(slotId)) {
                throw new IllegalArgumentException("FIVE ad locationId must be set.");
            }
            this.slotId = slotId;
        }

        @Override
        public void initialize() {

            // Assigned before the state check, so the error callback can still post even when the
            // fallback path is taken.
            handler = new Handler();

            final FiveAdCustomLayout fiveAdCustomLayout;
            fiveAdCustomLayout = new FiveAdCustomLayout(getContext(), slotId);
            // The listener is set before loadAd, so the load, start and error callbacks reach this
            // view.
            fiveAdCustomLayout.setListener(this);

            // A slot already in ERROR state right after construction skips Five entirely and shows
            // the AdGeneration rectangle instead.
            if (fiveAdCustomLayout.getState() == FiveAdState.ERROR) {
                // Adgenerationの広告表示
                super.initialize();
                return;
            }

            final int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = getLayoutParams();
            if (!(params instanceof ViewGroup.LayoutParams)) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
            }
            setLayoutParams(params);

            final ViewGroup frameLayout = new FrameLayout(mContext);
            frameLayout.addView(fiveAdCustomLayout);

            // progressBarを表示する
            progressBar = new ProgressBar(mContext);
            final float density = PrcmDisplay.getRelativeDensity(mContext);
            frameLayout.addView(
                    progressBar,
                    new FrameLayout.LayoutParams(
                            (int)(60 * density),
                            (int)(60 * density),
                            Gravity.CENTER));

            // Centres the frame in this RelativeLayout at wrap-content size.
            final RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            addView(frameLayout, centerParams);

            // Loading starts only once the frame and spinner are attached.
            fiveAdCustomLayout.loadAd();
        }

        @Override
        public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdStall(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdClick(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdPause(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdResume(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdError(
                FiveAdInterface fiveAdInterface,
                FiveAdListener.ErrorCode fiveAdErrorCode)
        {
            // Logs a failure event tagged with slotId before switching to AdGeneration.
            TreasureDataUtils.getInstance(getContext()).uploadAdImpEvent(
                    "five",
                    "flick_banner",
                    slotId,
                    null,
                    "failure"
            );
            // The switch is posted to the handler's thread. removeAllViews drops the Five frame
            // and spinner, and BlendFiveAdView.super.initialize() runs the parent's setup, because
            // a plain initialize() call would reach this class's override and try Five again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeAllViews();
                    BlendFiveAdView.super.initialize();
                }
            });
        }

        @Override
        public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
            // Logs success; the spinner is hidden later, in onFiveAdStart.
            TreasureDataUtils.getInstance(getContext()).uploadAdImpEvent(
                    "five",
                    "flick_banner",
                    slotId,
                    null,
                    "success"
            );
        }

        @Override
        public void onFiveAdClose(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
            // Hides the spinner on the handler's thread once Five reports the start.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(GONE);
                }
            });
        }

        @Override
        public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {}
    }
}
