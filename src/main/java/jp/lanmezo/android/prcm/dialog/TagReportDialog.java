/*
 * Shows the report tags passed in as arguments as a list the user can select from, and on confirm
 * logs a click event and gives the selected tag names to a registered Listener. newInstance stores
 * the tag array in the arguments bundle. onViewCreated binds the views and then initView reads the
 * array back, builds one TagReportItem per tag, and installs a click callback. That callback keeps
 * selectedTag in step with the rows and enables the confirm button only while at least one tag is
 * selected. Cancel only dismisses, and nothing reaches a listener unless setListener was called
 * first.
 */
package jp.lanmezo.android.prcm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.adapter.TagReportAdapter;
import jp.lanmezo.android.prcm.listener.OnRecyclerViewItemClick;
import jp.lanmezo.android.prcm.model.TagReportItem;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class TagReportDialog extends DialogFragment {


    public static final String TAG = "TagReportDialog";

    public static final String REPORT_TAG_LIST = "report_tag_list";
    public static final String API_TAG = "TagReportDialog";

    private String[] tags;
    /**
     * Holds selected tag names in the order they were picked, with no duplicates; the same list
     * instance is passed to the listener on confirm.
     */
    private List<String> selectedTag = new ArrayList<>();
    private Listener listener;

    @BindView(R.id.btn_report_confirm)
    Button btnConfirm;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    /**
     * The tags go into the arguments bundle rather than a field, so initView can read them back
     * after the fragment is recreated.
     */
    public static TagReportDialog newInstance(Long contentId, String[] tags) {
        TagReportDialog dialog = new TagReportDialog();
        Bundle args = new Bundle();
        args.putStringArray(REPORT_TAG_LIST, tags);

        dialog.setArguments(args);

        return dialog;
    }

    @OnClick(R.id.btn_report_cancel)
    public void onCancel() {
        dismiss();
    }

    @OnClick(R.id.btn_report_confirm)
    public void onConfirm() {
        // Reporting runs before dismiss, so getContext() for the event upload and the listener
        // call both happen while the dialog is still shown.
        handlerOnReport();
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_report_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initView, because setStateConfirmButton and the adapter setup
        // use btnConfirm and recyclerView, which are null until bound.
        ButterKnife.bind(this, view);
        initView();
    }

    private void initView() {
        // Confirm starts disabled because nothing is selected yet.
        setStateConfirmButton(false);

        this.tags = getArguments().getStringArray(REPORT_TAG_LIST);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        TagReportAdapter adapter = new TagReportAdapter(buildDataList());
        adapter.setOnRecyclerViewItemClick(new OnRecyclerViewItemClick<TagReportItem>() {
            @Override
            public void onItemClick(View v, TagReportItem item) {
                // item.isSelected is taken as the row's current state. If it is selected, the name
                // is added once, since the contains check blocks duplicates; if not, it is
                // removed. For example, selecting A, selecting B and then deselecting A leaves
                // [B], so the button stays enabled.
                if (item.isSelected) {
                    if (!selectedTag.contains(item.tagName)) {
                        selectedTag.add(item.tagName);
                    }
                } else {
                    selectedTag.remove(item.tagName);
                }
                setStateConfirmButton(selectedTag.size() > 0);
            }
        });


        recyclerView.setAdapter(adapter);
    }

    private List<TagReportItem> buildDataList() {
        // A missing or empty tag array gives an empty list, so no rows appear and confirm can
        // never be enabled.
        if(tags==null || tags.length==0){
            return new ArrayList<>();
        }
        ArrayList<TagReportItem> items = new ArrayList<>();

        for (String tag :
                tags) {
            items.add(new TagReportItem(tag));
        }

        return items;
    }

    /**
     * The background and the enabled flag change together, so the button's look always matches
     * whether it can be clicked.
     */
    private void setStateConfirmButton(boolean isEnable) {
        if (isEnable) {
            btnConfirm.setBackgroundResource(R.drawable.bg_button_report_ok_enable);
        } else {
            btnConfirm.setBackgroundResource(R.drawable.bg_button_report_ok_disable);
        }
        btnConfirm.setEnabled(isEnable);
    }

    private void handlerOnReport() {
        // The event is uploaded on every confirm, whether or not a listener is set.
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("click_tag_reporting");
        if (listener != null) {
            listener.onReportExecute(selectedTag);
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the dialog's own selectedTag list, not a copy.
     */
    public interface Listener {
        void onReportExecute(List<String> selectedTag);
    }

}
