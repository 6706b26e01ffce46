/*
 * Runs a grid screen backed by one paged result list. onCreate builds the list or restores it from
 * saved state, registers this fragment as its request listener and starts the first load, and
 * createAdapter hands that same list to the subclass's adapter. Scrolling down to the load
 * position fetches the next page, pull-to-refresh clears and reloads, and the login-check reply
 * can resume paging with a new access key. Request callbacks add or remove a shared footer
 * spinner, show an error panel or a toast, and pass each event to the hosting activity when it
 * implements Listener. List changes fan out to registered count notifications, such as the header
 * count view.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.HasIdDataResultInterface;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.LayoutUtils;
import jp.lanmezo.android.prcm.util.Log;

public abstract class ListResultGridFragment<ObjectType extends HasIdDataResultInterface, ResultType extends ListResultV2<ObjectType, ?>>
        extends GridFragment implements ListResultV2.Listener{
    /**
     * Minimum gap after the last API result before another page may load. With a result at 1000
     * ms, a scroll at 1250 is ignored and one at 1301 loads if no request is running.
     */
    protected static final int INTERVAL_MILL_SEC_TO_LOAD_NEXT = 300;
    private static final String SAVE_KEY_RESULT_LIST = "result_list";
    /**
     * Null until onCreate; most methods below read it, so they rely on onCreate having run.
     */
    private ResultType resultList;

    private View progressView;

    private View errorView;

    /**
     * Non-static so that setCount can read the fragment's result list. It stays GONE until the
     * first count arrives, then shows a right-aligned row of prefix, count and suffix that is 30
     * density-scaled pixels high.
     */
    public class ListResultGridHeaderCountView extends RelativeLayout implements ListResultCountNotification{

        public ListResultGridHeaderCountView(Context context) {
            super(context);
            float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
            setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (30 * relativeDensity)));
            setVisibility(View.GONE);

            TextView prefixView = new TextView(getContext());
            prefixView.setId(R.id.list_header_prefix);
            prefixView.setTextSize(12);
            prefixView.setTextColor(getResources().getColor(R.color.v2_font_color));
            prefixView.setText("");
            LayoutParams pvlayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each text is placed left of the next one by id, chaining leftwards from the suffix,
            // which is anchored at the right edge.
            pvlayoutParams.addRule(LEFT_OF, R.id.list_header_count);
            pvlayoutParams.addRule(ALIGN_TOP, R.id.list_header_count);
            addView(prefixView, pvlayoutParams);

            TextView countView = new TextView(getContext());
            countView.setId(R.id.list_header_count);
            countView.setTextSize(14);
            countView.setTextColor(getResources().getColor(R.color.v2_font_color));
            countView.setTypeface(Typeface.SERIF);
            LayoutParams cvlayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cvlayoutParams.addRule(ALIGN_TOP, R.id.list_header_suffix);
            cvlayoutParams.addRule(LEFT_OF, R.id.list_header_suffix);
            addView(countView, cvlayoutParams);

            TextView suffixView = new TextView(getContext());
            suffixView.setId(R.id.list_header_suffix);
            suffixView.setTextSize(12);
            suffixView.setTextColor(getResources().getColor(R.color.v2_font_color));
            suffixView.setText("");
            LayoutParams svlayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            svlayoutParams.addRule(CENTER_VERTICAL);
            svlayoutParams.addRule(ALIGN_PARENT_RIGHT);
            svlayoutParams.rightMargin = (int) (10 * relativeDensity);
            addView(suffixView, svlayoutParams);
        }

        @Override
        public void notifyDataSetChanged(int localSize) {
            setCount(localSize);
        }

        /**
         * The argument is ignored. The shown number is the list's total count formatted for the
         * default locale, e.g. 12345 appears as "12,345" in an English locale.
         */
        public void setCount(int localSize){
            ((TextView)findViewById(R.id.list_header_count)).setText(NumberFormat.getInstance().format(getResultList().getTotalCount()));
            setVisibility(View.VISIBLE);
        }

        public void setPrefixText(String text){
            ((TextView)findViewById(R.id.list_header_prefix)).setText(text);
        }

        public void setSuffixText(String text){
            ((TextView)findViewById(R.id.list_header_suffix)).setText(text);
        }

        /**
         * This is the prefix's right margin, which is the gap between prefix and count.
         */
        public void setPrefixMargin(int margin){
            View view = findViewById(R.id.list_header_prefix);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            layoutParams.rightMargin = margin;
            view.setLayoutParams(layoutParams);
        }

        /**
         * This is the suffix's left margin, which is the gap between count and suffix; the
         * suffix's fixed right margin of 10 scaled pixels is kept.
         */
        public void setSuffixMargin(int margin){
            View view = findViewById(R.id.list_header_suffix);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            layoutParams.leftMargin = margin;
            view.setLayoutParams(layoutParams);
        }
    }

    public interface ListResultCountNotification{
        void notifyDataSetChanged(int localSize);
    }

    /**
     * Filled by addListResultCountNotification, duplicates included, and emptied in onDestroyView,
     * so registrations must be repeated for each new view.
     */
    private List<ListResultCountNotification> listResultCountNotifications = new ArrayList<>();

    public abstract ResultType onCreateListResult();

    public abstract RecyclerView.Adapter createAdapter(ResultType resultList);

    // ログインチェック用のリクエストコード
    private static final int REQUEST_CODE_LOGIN_CEHCK = PrcmActivityV2.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        listResultCountNotifications.clear();
    }

    public void addListResultCountNotification(ListResultCountNotification notification) {
        listResultCountNotifications.add(notification);
    }

    public ResultType getResultList() {
        return resultList;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return createAdapter(resultList);
    }

    /**
     * Only the return value of onGridFragmentRequestError is read. True tells the fragment the
     * error was handled and suppresses its own panel or toast.
     */
    public interface Listener {

        boolean onGridFragmentListChanged(ListResultGridFragment<?, ?> listResultGridFragment);

        boolean onGridFragmentRequestError(ListResultGridFragment<?, ?> listResultGridFragment, Throwable e);

        boolean onGridFragmentRequestFinish(ListResultGridFragment<?, ?> listResultGridFragment);

        boolean onGridFragmentRequestStart(ListResultGridFragment<?, ?> listResultGridFragment);

        boolean onGridFragmentRequestSuccess(ListResultGridFragment<?, ?> listResultGridFragment, SinceListResultInterface<?> listResult);

    }

    /**
     * A PrcmException's own message is what gets shown, and its cause is only printed. Any other
     * error becomes the generic network error string.
     */
    private String getErrorMessage(Throwable e){
        if(e instanceof PrcmException){
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
            return e.getMessage();
        }
        return getString(R.string.network_error);
    }

    private void onListCountChanged(){
        int localSize = getResultList().localSize();
        for(ListResultCountNotification notification : listResultCountNotifications){
            notification.notifyDataSetChanged(localSize);
        }
    }

    @Override
    public void onListChanged() {
        // The activity hears of the change first, then every registered count notification
        // receives the current local size.
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onGridFragmentListChanged(this);
        }

        onListCountChanged();
    }


    @Override
    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Upward scrolls never load a page; a dy of zero still goes on to the position check.
        if (dy < 0) {
            return;
        }

        if (!isNextLoadPosition()) {
            return;
        }

        loadNextPage();
    }

    /**
     * Both guards must pass: more than INTERVAL_MILL_SEC_TO_LOAD_NEXT ms since the last result,
     * and no request in flight. This keeps a burst of scroll events from starting overlapping
     * requests.
     */
    public final void loadNextPage() {
        if (System.currentTimeMillis() - getResultList().getApiResultTimeMillis() > INTERVAL_MILL_SEC_TO_LOAD_NEXT) {
            if (!getResultList().isApiRequesting()) {
                getResultList().loadNextBySinceId();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives during a running request is dropped rather than queued.
        if (resultList.isApiRequesting()) {
            return;
        } else {
            reload();
        }
    }

    @Override
    public void reload() {
        // Clearing first empties the list, so when onRequestStart runs for this load it sees a
        // local size of zero and adds the footer spinner.
        resultList.clear();
        resultList.initialLoad(true);
    }

    @Override
    public void onRequestError(Throwable error) {
        // The footer is removed on every error, whether or not the activity handles it.
        removeFooter(progressView());

        boolean toasted = (getActivity() instanceof Listener)
                && ((Listener) getActivity()).onGridFragmentRequestError(this, error);
        // isAdded guards getString and the context lookups, which need an attached fragment. An
        // empty list gets the in-grid error panel; a list that already has items keeps them and
        // shows a toast instead.
        if (!toasted && isAdded()) {
            Log.printStackTrace(error);
            String msg = getErrorMessage(error);
            if (resultList.localSize() == 0) {
                showErrorMessageOnView(msg);
            } else {

                try {
                    PrcmToast.show(getPrcmContext(), msg);
                } catch (IllegalStateException e) {
                    Log.printStackTrace(e);
                }

            }
        }
    }

    @Override
    public void onRequestAuthorizationRequiredError(AuthorizationRequiredException e) {
        try {
            // startActivityForResult throws IllegalStateException when the fragment is not
            // attached; that exception is caught and logged so this callback cannot crash.
            startActivityForResult(
                    getActivityLauncher().showLoginCheckActivityIntent(),
                    REQUEST_CODE_LOGIN_CEHCK
            );
        } catch (IllegalStateException e1) {
            Log.printStackTrace(e1);
        }
    }

    @Override
    public void onRequestStart() {
        // A new request clears any earlier error panel. The footer spinner is added only for an
        // empty list, so later pages add none here.
        removeErrorMessageView();
        // ローディング
        if (getResultList().localSize() == 0) {
            addFooter(progressView());
        }

        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onGridFragmentRequestStart(this);
        }
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> listResult) {
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onGridFragmentRequestSuccess(this, listResult);
        }
    }

    @Override
    public void onRequestFinish() {
        // Ends both the footer spinner and the pull-to-refresh indicator before the activity is
        // told.
        removeFooter(progressView());

        setRefreshing(false);

        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onGridFragmentRequestFinish(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_CEHCK) {
            if (resultCode == Activity.RESULT_OK) {
                onRequestError(new PrcmException("認証に失敗しました。"));
            } else {
                if (data != null) {
                    // The returned access key is set on the list's request, and paging resumes
                    // through loadNextPage, which still applies its time and in-flight checks.
                    ApiAccessKey apiAccessKey = data.getParcelableExtra("apiKey");
                    getResultList().getRequest().setApiKey(apiAccessKey);
                    loadNextPage();
                }
            }
        }

        // Every request code, including the login check, still reaches the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A restored list comes back from the bundle and is registered just like a new one. Either
        // way the list has this fragment as its listener before super.onCreate runs.
        resultList  = onCreateListResult(savedInstanceState);

        resultList.setAutoLoadMode(true);
        resultList.addRequestListener(this);

        super.onCreate(savedInstanceState);

        // Started after super.onCreate, so the list and its listener are in place before any
        // request callback arrives.
        resultList.initialLoad();
    }

    public View progressView() {
        // Built once and reused, so removeFooter receives the same instance that addFooter added.
        // This assumes the loading view already has layout params, whose height is then set to 30
        // dp.
        if (progressView == null) {
            View progressBar = ViewUtil.createLoadingView(getPrcmContext());
            progressBar.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            layoutParams.height = LayoutUtils.convertDipValue(getPrcmContext(), 30);
            progressView = progressBar;
        }
        return progressView;
    }
    public void showErrorMessageOnView(String msg){
        // Inflating with no parent means the layout's root layout_ attributes are not applied.
        RelativeLayout errorMessageView = (RelativeLayout) LayoutInflater.from(getPrcmContext()).inflate(R.layout.error_message_view, null);

        TextView errorMessageText = (TextView) errorMessageView.findViewById(R.id.error_message_text);
        errorMessageText.setText(msg);
        errorMessageView.setVisibility(View.VISIBLE);

        // Any earlier panel is removed first, so at most one panel from this fragment sits in the
        // root layout.
        removeErrorMessageView();
        getRootLayout().addView(errorMessageView);
        errorView = errorMessageView;
    }

    private void removeErrorMessageView() {
        // The reference is dropped even when the view had no ViewGroup parent.
        if (errorView != null && errorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
        errorView = null;
    }
    public RecyclerView createListRecyclerView() {
        // A span count of 1 gives a single column, and the same manager is also handed to
        // setLayoutManager.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getPrcmContext(), 1);
        RecyclerView recyclerView = new RecyclerView(getPrcmContext());
        recyclerView.setLayoutManager(mLayoutManager);
        setLayoutManager(mLayoutManager);

        return recyclerView;
    }

    public ListResultRecyclerAdapterV2 getListResultAdapter() {
        // Throws ClassCastException unless the adapter from createAdapter is a
        // ListResultRecyclerAdapterV2.
        return (ListResultRecyclerAdapterV2) getAdapter();
    }

    public ResultType onCreateListResult(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return onCreateListResult();
        }
        // The cast is unchecked; it matches the object that onSaveInstanceState stores under the
        // same key.
        return (ResultType) savedInstanceState.getParcelable(SAVE_KEY_RESULT_LIST);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the whole list as a Parcelable, so onCreateListResult(Bundle) can restore it
        // instead of building a new one.
        outState.putParcelable(SAVE_KEY_RESULT_LIST, resultList);
    }
}
