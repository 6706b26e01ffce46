/*
 * Drives a paged grid from a parcelable list result. onCreate creates or restores the list,
 * registers this fragment as its request listener and starts an initial load. The list's request
 * callbacks update the grid, stop the refresh spinner and report errors. Each event is first
 * offered to the host activity when it implements the nested Listener; a true return on
 * list-changed and error events skips the default handling. A login screen opens when the list
 * reports that authorization is required, and when it returns a non-OK result carrying data, the
 * returned key is set on the request before the next page loads. An inner header view shows the
 * list's total count between prefix and suffix text.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.HasIdDataResultInterface;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.StaggeredGridView;

/**
 * Subclasses supply the list through onCreateListResult() and the grid adapter through
 * onCreateAdapter(ResultType). ResultType is a ListResultV2 of ObjectType, so the list can be
 * paged, saved in a Bundle and listened to.
 */
public abstract class ListResultGridFragment<ObjectType extends HasIdDataResultInterface, ResultType extends ListResultV2<ObjectType, ?>> extends GridFragment implements ListResultV2.Listener {

    /**
     * Bundle key under which the list is saved in onSaveInstanceState and from which
     * onCreateListResult(Bundle) restores it.
     */
    private static final String SAVE_KEY_RESULT_LIST = "result_list";
    /**
     * Request code for the login-check activity, taken once from PrcmActivityV2.generateViewId()
     * when the class loads and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN_CEHCK = PrcmActivityV2.generateViewId();

    /**
     * Set once in onCreate and never reassigned; the adapter factory, every request callback and
     * the header view all work on this same instance.
     */
    private ResultType resultList;

    public ResultType getResultList() {
        return resultList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list is built and this fragment is registered as its listener before anything else,
        // because onCreateAdapter and every request callback dereference resultList without a null
        // check.
        resultList = onCreateListResult(savedInstanceState);
        resultList.setAutoLoadMode(true);
        resultList.addRequestListener(this);
        super.onCreate(savedInstanceState);
        resultList.initialLoad();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same clear-and-reload path as reload().
        reload();
    }

    public void reload() {
        Log.e("onReload");
        // Clearing the list and notifying the adapter first empties the grid at once, so stale
        // items are not shown while initialLoad(true) fetches the first page again.
        resultList.clear();
        getBodyAdapter().notifyDataSetChanged();

        resultList.initialLoad(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    protected BaseAdapter onCreateAdapter(Bundle savedInstanceState) {
        // Hands the list built in onCreate to the subclass factory; the Bundle is not needed here
        // because the list was already restored from it.
        return onCreateAdapter(resultList);
    }

    /**
     * Builds a fresh list; used when there is no saved state.
     */
    protected abstract ResultType onCreateListResult();

    protected ResultType onCreateListResult(Bundle savedInstanceState) {
        // With saved state, the list is read back from SAVE_KEY_RESULT_LIST and cast unchecked to
        // ResultType. The abstract factory is called only when savedInstanceState is null, e.g.
        // the first time the fragment is created.
        return null == savedInstanceState ? onCreateListResult() : (ResultType) savedInstanceState.getParcelable(SAVE_KEY_RESULT_LIST);
    }

    protected abstract BaseAdapter onCreateAdapter(ResultType resultList);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets onCreateListResult(Bundle) restore it after recreation instead of
        // building a new one.
        outState.putParcelable(SAVE_KEY_RESULT_LIST, resultList);
    }

    @Override
    protected void onGridScrolled(long scrollPositionL, long scrollPositionT, long scrollRangeL, long scrollRangeT) {
        super.onGridScrolled(scrollPositionL, scrollPositionT, scrollRangeL, scrollRangeT);
    }

    /**
     * Final, so every next-page load goes through the list's since-id paging; the login retry in
     * onActivityResult also calls it.
     */
    public final void loadNextPage() {
        resultList.loadNextBySinceId();
    }

    @Override
    public void onRequestAuthorizationRequiredError(AuthorizationRequiredException exception) {
        // Fragment.startActivityForResult throws IllegalStateException when the fragment is not
        // attached to an activity. In that case the error is only logged and no login screen
        // opens.
        try {
            startActivityForResult(getActivityLauncher().showLoginCheckActivityIntent(), REQUEST_CODE_LOGIN_CEHCK);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login-check request code is handled here; every result is still passed to super
        // afterwards.
        if (requestCode == REQUEST_CODE_LOGIN_CEHCK) {
            if (Activity.RESULT_OK == resultCode) {
                // 認証失敗時
                onRequestError(new PrcmException("認証に失敗しました。"));
            } else if (null != data) {
                // 認証成功時
                ApiAccessKey key = data.getParcelableExtra("apiKey");
                // The key from the returned Intent's apiKey extra is set on the list's request
                // before loadNextPage, so the retried request is sent with it.
                getResultList().getRequest().setApiKey(key);
                loadNextPage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Optional callbacks for the host activity. onListChanged and onRequestError act on the return
     * value, where true skips this fragment's default handling; the start, success and finish
     * hooks are only notified.
     */
    public interface Listener {
        boolean onGridFragmentListChanged(ListResultGridFragment<?, ?> fragment);

        boolean onGridFragmentRequestStart(ListResultGridFragment<?, ?> fragment);

        boolean onGridFragmentRequestSuccess(ListResultGridFragment<?, ?> fragment, SinceListResultInterface<?> result);

        boolean onGridFragmentRequestFinish(ListResultGridFragment<?, ?> fragment);

        boolean onGridFragmentRequestError(ListResultGridFragment<?, ?> fragment, Throwable exception);
    }

    @Override
    public void onListChanged() {
        boolean preventDefault = false;
        // The hook is called only when the hosting activity implements Listener; otherwise the
        // adapter is always notified.
        if (getActivity() instanceof Listener) {
            preventDefault = preventDefault || ((Listener) getActivity()).onGridFragmentListChanged(this);
        }
        if (!preventDefault) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestStart() {
        boolean preventDefault = false;
        if (getActivity() instanceof Listener) {
            preventDefault = preventDefault || ((Listener) getActivity()).onGridFragmentRequestStart(this);
        }
    }

    @Override
    public void onRequestFinish() {
        // Refreshing is turned off before the listener runs, so the spinner stops whatever the
        // activity returns.
        setRefreshing(false);
        boolean preventDefault = false;
        if (getActivity() instanceof Listener) {
            preventDefault = preventDefault || ((Listener) getActivity()).onGridFragmentRequestFinish(this);
        }
    }

    @Override
    public void onRequestError(Throwable exception) {
        boolean preventDefault = false;
        if (getActivity() instanceof Listener) {
            preventDefault = preventDefault || ((Listener) getActivity()).onGridFragmentRequestError(this, exception);
        }
        if (!preventDefault) {
            Log.printStackTrace(exception);
            // With no items loaded, e.g. when the first page fails, the whole root layout is
            // replaced by a centered error message. When items exist, e.g. 20 from an earlier
            // page, they stay visible and the error appears as a toast instead.
            if (resultList.localSize() == 0) {
                getRootLayout().removeAllViews();

                RelativeLayout layout = new RelativeLayout(getContext());
                getRootLayout().addView(layout);

                TextView v = new TextView(getContext());
                // A PrcmException's own message is shown and any cause's stack trace is printed;
                // any other Throwable shows the generic network_error string.
                if (exception instanceof PrcmException) {
                    if (exception.getCause() != null) {
                        exception.getCause().printStackTrace();
                    }
                    v.setText(exception.getMessage());
                } else {
                    v.setText(R.string.network_error);
                }
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(v, p);
            } else {
                // Fragment.getString throws IllegalStateException when the fragment is detached,
                // so that case is only logged.
                try {
                    if (exception instanceof PrcmException) {
                        if (exception.getCause() != null) {
                            exception.getCause().printStackTrace();
                        }
                        PrcmToast.show(getContext(), exception.getMessage());
                    } else {
                        PrcmToast.show(getContext(), getString(R.string.network_error));
                    }
                } catch (IllegalStateException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> result) {
        boolean preventDefault = false;
        if (getActivity() instanceof Listener) {
            preventDefault = preventDefault || ((Listener) getActivity()).onGridFragmentRequestSuccess(this, result);
        }
    }

    /**
     * Grid header row showing the list's total count. As a non-static inner class it reads the
     * enclosing fragment's list on each notifyDataSetChanged.
     */
    public class ListResultGridHeaderCountView extends RelativeLayout implements GridHeaderAdapterListener {
        public ListResultGridHeaderCountView(Context context) {
            super(context);
            // Sizes are multiplied by the value from getRelativeDensity, e.g. 30 becomes 60 pixels
            // when it returns 2.
            float density = PrcmDisplay.getRelativeDensity(getContext());

            StaggeredGridView.LayoutParams p = new StaggeredGridView.LayoutParams(((int) (30 * density)));
            p.span = 99;
            setLayoutParams(p);

            // Starts hidden until notifyDataSetChanged decides otherwise.
            setVisibility(View.GONE);

            TextView prefix = new TextView(getContext());
            {
                prefix.setId(R.id.list_header_prefix);
                prefix.setTextSize(12);
                prefix.setTextColor(getResources().getColor(R.color.v2_font_color));
                prefix.setText("");
                RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The labels chain right to left: suffix is pinned to the right edge with a
                // margin, count sits left of suffix and prefix left of count, so longer numbers
                // grow toward the left. Rules may name sibling ids added later because
                // RelativeLayout resolves them at layout time.
                childParams.addRule(RelativeLayout.LEFT_OF, R.id.list_header_count);
                childParams.addRule(RelativeLayout.ALIGN_TOP, R.id.list_header_count);
                addView(prefix, childParams);
            }

            TextView count = new TextView(getContext());
            {
                count.setId(R.id.list_header_count);
                count.setTextSize(14);
                count.setTextColor(getResources().getColor(R.color.v2_font_color));
                count.setTypeface(Typeface.SERIF);
                RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                childParams.addRule(RelativeLayout.ALIGN_TOP, R.id.list_header_suffix);
                childParams.addRule(RelativeLayout.LEFT_OF, R.id.list_header_suffix);
                addView(count, childParams);
            }

            TextView suffix = new TextView(getContext());
            {
                suffix.setId(R.id.list_header_suffix);
                suffix.setTextSize(12);
                suffix.setTextColor(getResources().getColor(R.color.v2_font_color));
                suffix.setText("");
                RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                childParams.addRule(RelativeLayout.CENTER_VERTICAL);
                childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                childParams.rightMargin = ((int) (10 * density));
                addView(suffix, childParams);
            }
        }

        /**
         * The same view instance is returned for every position and convertView is ignored, so the
         * header keeps its texts and margins.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return this;
        }

        @Override
        public void notifyDataSetChanged(GridHeaderAdapter adapter) {
            TextView count = ((TextView) findViewById(R.id.list_header_count));
            // The total is formatted with the default locale's grouping, e.g. 12345 becomes 12,345
            // in an English locale.
            count.setText(NumberFormat.getInstance().format(getResultList().getTotalCount()));

            // Stays hidden only while a request is running with nothing loaded, as on the first
            // load. When no request is running, a total of 0 is shown as well.
            if (getResultList().localSize() == 0 && getResultList().isApiRequesting()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }

        public void setPrefixText(String format) {
            TextView view = ((TextView) findViewById(R.id.list_header_prefix));
            view.setText(format);
        }

        /**
         * Sets the prefix's right margin, the gap between prefix and count, in pixels.
         */
        public void setPrefixMargin(int i) {
            View v = findViewById(R.id.list_header_prefix);
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) v.getLayoutParams());
            lp.rightMargin = i;
            v.setLayoutParams(lp);
        }

        public void setSuffixText(String format) {
            TextView view = ((TextView) findViewById(R.id.list_header_suffix));
            view.setText(format);
        }

        /**
         * Sets the suffix's left margin, the gap between count and suffix, in pixels.
         */
        public void setSuffixMargin(int i) {
            View v = findViewById(R.id.list_header_suffix);
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) v.getLayoutParams());
            lp.leftMargin = i;
            v.setLayoutParams(lp);
        }
    }
}
