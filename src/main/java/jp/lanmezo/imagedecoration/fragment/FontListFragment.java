/*
 * Shows a list of fonts to pick for a text sticker: one built-in "Default" entry plus font
 * packages fetched from config.fontsUrl, each marked by whether its file already exists in the
 * app's external "fonts" folder. onCreateView inflates the binding, then initView creates
 * TextListAdapter over the shared fontItems list, then initData starts the fetch. That order
 * matters because both fetch callbacks call textListAdapter.notifyDataSetChanged. Clicking an item
 * in DOWNLOADING state downloads it and marks it CHECKED. Next takes the first CHECKED item, posts
 * an InputTextFinishEvent with its font path and the text from the arguments, and pops two
 * back-stack entries.
 */
package jp.lanmezo.imagedecoration.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import cb.DownloadListener;
import cb.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.adapter.TextListAdapter;
import jp.lanmezo.imagedecoration.api.ApiListener;
import jp.lanmezo.imagedecoration.api.DecoApi;
import jp.lanmezo.imagedecoration.databinding.FragmentRecyclerViewBinding;
import jp.lanmezo.imagedecoration.listener.InputTextFinishEvent;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.ImageDecoConfig;
import jp.lanmezo.imagedecoration.model.SortType;
import jp.lanmezo.imagedecoration.model.sticker.LocalFontPack;
import jp.lanmezo.imagedecoration.model.sticker.PackStatus;
import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;
import jp.lanmezo.imagedecoration.utils.EventBusHelper;

public class FontListFragment extends BaseFragment {
    public static final String TAG = "FontListFragment";
    public static final String KEY_TEXT_INPUTTED = "key_text_inputted";
    private FragmentRecyclerViewBinding binding;
    private ImageDecoConfig config;
    /**
     * The adapter is given this same list instance in initView, so items are added in place and
     * then announced with notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<SimplePackage> fontItems = new ArrayList<>();
    /**
     * Names of the built-in fonts. getLocalFonts rebuilds this on every call, and
     * addFontItemIfNeed uses it to skip server packages that have the same name.
     */
    private List<String> localFonts = new ArrayList<>();
    private TextListAdapter textListAdapter;
    private OnRecyclerViewItemClick<SimplePackage> onRecyclerViewItemClick = new OnRecyclerViewItemClick<SimplePackage>() {
        @Override
        public void onItemClick(View view, SimplePackage item, int position) {
            // A download starts only if the item's status is already DOWNLOADING when the click
            // arrives; clicks on items in any other state do nothing here.
            if (item.status == PackStatus.DOWNLOADING) {
                performDownload(item);
            }
        }
    };

    /**
     * Adds the built-in packs first, then each server package whose name is not a built-in name.
     * Every server package, including skipped ones, gets a status from whether its file exists.
     * Example: the server returns [Default, A] and A's file exists, so fontItems becomes [Default
     * (local), A with NONE]. This needs textListAdapter to exist already and a non-null
     * getContext(); a NullPointerException is caught by the caller in initData.
     */
    private void addFontItemIfNeed(List<SimplePackage> listPackage) {
        /* Build data list from local and server
         *  */
        List<LocalFontPack> localFontPacks = getLocalFonts();
        // getLocalFonts also refreshes localFonts, so this call must come before the name check in
        // the loop.
        fontItems.addAll(localFontPacks);
        File fontFile = new File(getContext().getExternalFilesDir(null), "fonts");
        for (SimplePackage font : listPackage) {
            if (!localFonts.contains(font.name)) {
                fontItems.add(font);
            }
            // Existence is checked per package by its getFileName() inside the fonts folder.
            File file = new File(fontFile, font.getFileName());
            if (file.exists()) {
                font.setNeedDownload(false);
                font.status = PackStatus.NONE;

            } else {
                font.setNeedDownload(true);
                font.status = PackStatus.NEED_DOWNLOAD;
            }
        }
        textListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the config and the typed text in the arguments. handleArguments reads the config
     * back, and the Next button reads the text only when it is clicked.
     */
    public static FontListFragment newInstance(ImageDecoConfig config, String textInput) {
        FontListFragment fragment = new FontListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("config", config);
        bundle.putString(KEY_TEXT_INPUTTED, textInput);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Downloads the package to the path from getLocalPath. On success, removeOldSelect clears the
     * previous choice before this item becomes CHECKED, so the new font becomes the one selection.
     * On failure the item goes back to NEED_DOWNLOAD so it can be retried.
     */
    private void performDownload(final SimplePackage item) {
        final String dirPath = item.getLocalPath(getActivity());
        final File destination = new File(dirPath);
        DecoApi.downloadPackage(getActivity(), item, item.getDownload(), config.apiHeaders, Uri.fromFile(destination), new DownloadListener() {
            @Override
            public void onProgress(DownloadRequest downloadInfo, long bytesWritten, long totalSize, int percent) {
            }

            @Override
            public void onDownloadComplete(DownloadRequest downloadInfo) {
                textListAdapter.removeOldSelect();
                item.status = PackStatus.CHECKED;
                textListAdapter.notifyDataSetChanged();


            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadInfo, int errorCode, String errorMessage) {
                try {
                    // Prefixing "" turns a null message into the text "null". The catch keeps a
                    // NullPointerException thrown by makeText from ending the callback before the
                    // status is reset.
                    Toast.makeText(getActivity(), "" + errorMessage, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException ex) {
                    Log.e(TAG, "Toast.makeText() NullPointerException.");
                }
                item.status = PackStatus.NEED_DOWNLOAD;
                textListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts the event 300 ms later on a Handler bound to the calling thread's looper. The Next
     * handler pops the back stack right after this call, so both pops finish before the event is
     * posted.
     */
    private void sendBackData(final InputTextFinishEvent finishEvent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBusHelper.post(finishEvent);
            }
        }, 300);
    }

    /**
     * Always returns a single "Default" pack with id 0. As a side effect it replaces localFonts
     * with the names of the returned packs.
     */
    public List<LocalFontPack> getLocalFonts() {
        List<LocalFontPack> localFontPacks = new ArrayList<>();
        LocalFontPack localFontPack = new LocalFontPack(0, "Default", "Default");
        localFontPacks.add(localFontPack);

        localFonts = new ArrayList<>();
        for (LocalFontPack localFontPack1 : localFontPacks) {
            localFonts.add(localFontPack1.fontName);
        }
        return localFontPacks;
    }

    @Override
    public void handleArguments(Bundle args) {
        super.handleArguments(args);
        // initData and performDownload both read fontsUrl and apiHeaders from this config, so it
        // must be set before either runs.
        config = args.getParcelable("config");
    }

    @Override
    public void initData() {
        super.initData();
        // The loading indicator stays visible until one of the two callbacks hides it.
        setLoading(true);
        DecoApi.getPackages(getActivity(), config.fontsUrl, config.apiHeaders, SortType.DEFAULT, new ApiListener() {
            @Override
            public void onSuccess(List<SimplePackage> listPackage) {
                // A NullPointerException here, for example from setLoading after the binding is
                // cleared or from getContext() in addFontItemIfNeed, is sent to onFail instead of
                // crashing.
                try {
                    setLoading(false);
                    addFontItemIfNeed(listPackage);
                } catch (NullPointerException ex) {
                    onFail(ex.toString());
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // The fallback shows only the built-in fonts. This runs whenever the fetch fails,
                // and also when onSuccess throws.
                fontItems.addAll(getLocalFonts());
                textListAdapter.notifyDataSetChanged();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                // onDestroyView nulls the binding and setLoading dereferences it, so the indicator
                // is only hidden while the view still exists.
                if (binding != null) {
                    setLoading(false);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        textListAdapter = new TextListAdapter(getActivity(), fontItems);
        textListAdapter.setOnRecyclerViewItemClick(onRecyclerViewItemClick);
        binding.recyclerView.setAdapter(textListAdapter);
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action listener is told first, then this fragment's entry is popped.
                if (getActionListener() != null) {
                    getActionListener().onBackFont();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        binding.itemNextLayout.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActionListener() != null) {
                    getActionListener().onNextFont();
                }
                // The list is walked in order, so the first CHECKED item is used if more than one
                // is set.
                for (SimplePackage item : fontItems) {
                    if (item.status == PackStatus.CHECKED) {
                        String fontLocalPath;
                        if (item instanceof LocalFontPack) {
                            LocalFontPack localFontPack = (LocalFontPack) item;
                            // Built-in packs resolve to an asset URI under fonts/; downloaded
                            // packs resolve to their local file path.
                            fontLocalPath = "asset:///fonts/" + localFontPack.fileName;


                        } else {
                            fontLocalPath = item.getLocalPath(getContext());
                        }
                        InputTextFinishEvent finishEvent = new InputTextFinishEvent(item.getId(), getArguments().getString(KEY_TEXT_INPUTTED), fontLocalPath);
                        sendBackData(finishEvent);
                        // Two back-stack entries are removed at once, before the delayed event
                        // from sendBackData is posted.
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                        return;
                    }
                }
                // Reached only when no item is CHECKED; nothing is posted or popped.
                Toast.makeText(getActivity(), R.string.msg_need_choice_a_font, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The binding must exist before initView and initData use it.
        binding = FragmentRecyclerViewBinding.inflate(inflater, container, false);
        initView();
        initData();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets the fetch callback in initData see that the view is gone.
        binding = null;
    }

    public void setLoading(boolean loading) {
        // The binding itself must be non-null here; only the progress view is checked.
        if (binding.loadingProgress != null) {
            binding.loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

}
