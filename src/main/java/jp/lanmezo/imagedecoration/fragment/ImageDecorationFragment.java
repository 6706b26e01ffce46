/*
 * Runs an image decoration screen: a bottom panel with effect, sticker and text tabs that acts on
 * a StickerView and image data supplied by subclass hooks, with undo and redo kept by the
 * UndoManager singleton. Setup runs in order: onAttach binds the host listener, then onCreateView
 * inflates the binding and calls initView and then initData, which load the sticker packs, fonts,
 * remote pack list and initial filter. Taps on list items either change the current filter, add a
 * stamp fetched through Fresco, recolor the selected text sticker, or start a pack download. Text
 * entered on a pushed input screen returns as an InputTextFinishEvent, received only between
 * onStart and onStop. Saving snapshots the filter and view size, renders on a background thread
 * and hands the result and a list of used decorations to the host.
 */
package jp.lanmezo.imagedecoration.fragment;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cb.DownloadListener;
import cb.DownloadRequest;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.adapter.EffectListAdapter;
import jp.lanmezo.imagedecoration.adapter.StickerListAdapter;
import jp.lanmezo.imagedecoration.adapter.StickerPackListAdapter;
import jp.lanmezo.imagedecoration.adapter.TextColorAdapter;
import jp.lanmezo.imagedecoration.api.ApiListener;
import jp.lanmezo.imagedecoration.api.DecoApi;
import jp.lanmezo.imagedecoration.databinding.LayoutDecorationViewBinding;
import jp.lanmezo.imagedecoration.listener.DecoImageListener;
import jp.lanmezo.imagedecoration.listener.InputTextFinishEvent;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.DecorateInfo;
import jp.lanmezo.imagedecoration.model.ImageData;
import jp.lanmezo.imagedecoration.model.ImageDecoConfig;
import jp.lanmezo.imagedecoration.model.SortType;
import jp.lanmezo.imagedecoration.model.TreasureDecorate;
import jp.lanmezo.imagedecoration.model.TreasureDecorateType;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;
import jp.lanmezo.imagedecoration.model.font.Font;
import jp.lanmezo.imagedecoration.model.sticker.DrawableSticker;
import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;
import jp.lanmezo.imagedecoration.model.sticker.Sticker;
import jp.lanmezo.imagedecoration.model.sticker.StickerItem;
import jp.lanmezo.imagedecoration.model.sticker.StickerPack;
import jp.lanmezo.imagedecoration.model.sticker.TextSticker;
import jp.lanmezo.imagedecoration.model.undo.ActionItem;
import jp.lanmezo.imagedecoration.model.undo.ActionType;
import jp.lanmezo.imagedecoration.model.undo.StampActionItem;
import jp.lanmezo.imagedecoration.model.undo.StickerStatus;
import jp.lanmezo.imagedecoration.model.undo.TextActionItem;
import jp.lanmezo.imagedecoration.model.undo.UndoManager;
import jp.lanmezo.imagedecoration.model.undo.UndoStackChangedListener;
import jp.lanmezo.imagedecoration.utils.AnimationUtil;
import jp.lanmezo.imagedecoration.utils.DecocationUtils;
import jp.lanmezo.imagedecoration.utils.DialogUtils;
import jp.lanmezo.imagedecoration.utils.EventBusHelper;
import jp.lanmezo.imagedecoration.utils.FileUtil;
import jp.lanmezo.imagedecoration.utils.FragmentUtils;
import jp.lanmezo.imagedecoration.utils.filter.FilterAdjuster;
import jp.lanmezo.imagedecoration.utils.filter.FilterType;
import jp.lanmezo.imagedecoration.utils.filter.ImageEffectService;
import jp.lanmezo.imagedecoration.utils.processors.BitmapUtil;
import jp.lanmezo.imagedecoration.utils.processors.GPUImageToneCurvePostProcessor;
import jp.lanmezo.imagedecoration.view.StickerView;
import jp.lanmezo.imagedecoration.view.TabDecorationView;

/**
 * Acts as the tab bar's selection callback and, through UndoManager.init in initView, as the undo
 * stack listener whose onStackChanged switches the undo and redo icons.
 */
public class ImageDecorationFragment extends BaseFragment implements TabDecorationView.OnDecorationTabSelected, UndoStackChangedListener {
    public static final String TAG = "ImageDecorationFragment";
    protected LayoutDecorationViewBinding binding;
    /**
     * Enum form of the current filter's type, kept in step with currentImageFilter by initFilter
     * and setSelectedEffect; getTreasureDecorates reads it to decide whether to report a filter.
     */
    protected FilterType filterType;
    /**
     * Null until the first tab selection; onTabSelected compares the tapped position with it to
     * choose between switching lists and toggling the panel, and updates it afterwards.
     */
    protected TabDecoration currentTab;
    protected GPUImageToneCurvePostProcessor gpuImageToneCurvePostProcessor;
    protected ImageData selectedImageData;
    /**
     * Index of the current filter inside the photo's filter result list, as computed in initFilter
     * or returned by the effect adapter in setSelectedEffect.
     */
    protected int filterPosition;

    // Data for bottom widget sticker
    protected int selectedPackPosition;
    /**
     * Filled first with the packs built from assets, then extended with remote SimplePackage
     * entries when getStampPackList succeeds; the pack adapter shares this list.
     */
    protected List<StickerPack> stickerPacks;
    /**
     * Null until a pack's content is first shown; showStampPackContent replaces it with a new
     * adapter for each pack shown.
     */
    protected StickerListAdapter stickerListAdapter;
    protected StickerPackListAdapter stickerPackListAdapter;
    protected EffectListAdapter effectListAdapter;

    /**
     * Created in initView and used by the save action; it must exist before showProgressDialog or
     * hideProgressDialog run, including in onDestroyView.
     */
    private ProgressDialog progressDialog;
    /**
     * Id of the pack whose stickers are shown, prefixed to each stamp's server id in
     * handlerStickerOnClick; it stays 0 until a pack's content is shown through
     * showStampPackContent.
     */
    private int currentPackId;
    /**
     * The host activity, taken in onAttach; it receives the back tap and the finished save.
     */
    private DecoImageListener decoImageListener;
    /**
     * Read from the arguments under CONFIG; it supplies the stamps URL, API headers and output
     * size limit, so getStampPackList in initData fails on a null config.
     */
    protected ImageDecoConfig config;

    public static final String CONFIG = "config";

    /**
     * Font and color entries shown by textColorAdapter over this same list, so selection flags set
     * in onEvent show up in the adapter after a notify.
     */
    private List<Font> fontList;
    private TextColorAdapter textColorAdapter;

    /**
     * The filter now in effect; its degree and type fill the slider and the save settings, and its
     * type decides whether the slider is shown at all.
     */
    protected ImageFilterEffect currentImageFilter;

    /**
     * Column count of the grids used for the sticker list and the text color list.
     */
    private static final int SPAN_COUNT = 6;

    /**
     * Tab positions delivered by the tab bar are compared against these ordinals and used as
     * indexes into values(), so the order here must match the order of the tabs.
     */
    public enum TabDecoration {
        TAB_EFFECT,
        TAB_STICKER,
        TAB_TEXT
    }

    //
    // Listener
    //
    private OnRecyclerViewItemClick<ImageFilterEffect> effectOnRecyclerViewItemClick = new OnRecyclerViewItemClick<ImageFilterEffect>() {
        @Override
        public void onItemClick(View view, ImageFilterEffect imageFilterEffect, int position) {
            // The NORMAL filter has no intensity to adjust, so the slider is hidden for it;
            // setting the stored degree also reaches handlerOnSeekBarChanged with fromUser false
            // when the value changes.
            if (imageFilterEffect.getFilterEffect().getType() == FilterType.NORMAL.ordinal()) {
                binding.sbDegree.setVisibility(View.GONE);
            } else {
                binding.sbDegree.setVisibility(View.VISIBLE);
            }
            binding.sbDegree.setProgress(imageFilterEffect.getFilterEffect().getDegree());
            handlerEffectOnClick(imageFilterEffect, position);
        }
    };

    private OnRecyclerViewItemClick<StickerItem> stickerItemOnRecyclerViewItemClick = new OnRecyclerViewItemClick<StickerItem>() {
        @Override
        public void onItemClick(View view, StickerItem stickerItem, int position) {
            // Adding the stamp is left to the overridable handler, whose default builds a server
            // id from the current pack.
            handlerStickerOnClick(stickerItem, position);
        }
    };

    private OnRecyclerViewItemClick<StickerPack> stickerPackOnRecyclerViewItemClick = new OnRecyclerViewItemClick<StickerPack>() {
        @Override
        public void onItemClick(View view, StickerPack stickerPack, int position) {
            // A pack that still needs downloading is marked selected and shows a loading state
            // while it downloads; a downloaded pack is shown only when it differs from the one
            // already shown, so tapping the current pack does nothing.
            if (stickerPack.isNeedDownload()) {
                selectedPackPosition = position;
                changePackLoadingStatus(position, true);
                downloadSelectedPack();
            } else if (selectedPackPosition != position && stickerListAdapter != null && binding.recyclerView != null) {
                selectedPackPosition = position;
                showStampPackContent(stickerPack);
            }
        }
    };

    private OnRecyclerViewItemClick<Font> onColorItemClick = new OnRecyclerViewItemClick<Font>() {
        @Override
        public void onItemClick(View view, Font item, int position) {
            // Only a selected text sticker is recolored; with nothing selected, or a stamp
            // selected, the tap changes nothing and records no action.
            TextSticker textSticker = getCurrentTextSticker();
            if (textSticker != null) {
                changeFontStyle(item, textSticker);
                handlerOnColourChange(textSticker);
                // The CHANGE_COLOR action is built after the font change, from the sticker as it
                // now stands.
                ActionItem actionItem = new TextActionItem(textSticker);
                actionItem.setActionType(ActionType.CHANGE_COLOR);
                UndoManager.getInstance().addAction(actionItem);
            }
        }
    };

    /**
     * Forwards slider events to the subclass hooks; it is attached to the slider in
     * initStickerPack, so slider changes made before initData are not forwarded.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            handlerOnSeekBarChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            handlerOnStartTrackEffect();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            handlerOnStopTrackEffect();
        }
    };

    //
    // Hooks for subclasses
    //
    public void handlerEffectOnClick(ImageFilterEffect imageFilterEffect, int position) {}
    /**
     * Default stamp tap: the server id is the pack id, a space and the one-based item index, so
     * the third item of pack 5 gives "5 3"; the thumbnail is the image, id 0 asks for a new
     * sticker id, and a null matrix uses the default placement.
     */
    public void handlerStickerOnClick(StickerItem stickerItem, int position) {
        addSticker(currentPackId + " " + (position + 1), stickerItem.getThumbnail(), 0L, null, true);
    }
    public void handlerOnStartTrackEffect() {}
    public void handlerOnStopTrackEffect() {}
    /**
     * These hooks return null, 0 or nothing here, so without a subclass override, sticker and text
     * additions return early and the save button only shows a toast.
     */
    public ImageData getImageData() { return null; }
    @Nullable
    public StickerView getCurrentStickerView() { return null; }
    /**
     * Used by showEffectList as the position to scroll the effect list to.
     */
    public int getEffectPosition() { return 0; }
    public void handlerOnSeekBarChanged(SeekBar seekBar, int currentProgress, boolean fromUser) { }
    public void handlerOnColourChange(Sticker sticker) {}

    /**
     * Builds the font and color entries and their adapter; the adapter is only attached to the
     * list when the text tab is opened.
     */
    private void initTextStyleList() {
        fontList = DecocationUtils.generateFontList();
        textColorAdapter = new TextColorAdapter(fontList, onColorItemClick);
    }

    /**
     * Loads the asset packs into a horizontal strip and also attaches the slider listener, so
     * slider events reach the hooks from initData onward.
     */
    private void initStickerPack() {
        stickerPacks = DecocationUtils.generateStickerPack(getActivity().getAssets());
        binding.recyclerViewStickerPack.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        stickerPackListAdapter = new StickerPackListAdapter(getActivity(), stickerPacks);
        stickerPackListAdapter.setOnRecyclerViewItemClick(stickerPackOnRecyclerViewItemClick);
        binding.recyclerViewStickerPack.setAdapter(stickerPackListAdapter);
        binding.sbDegree.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * initData and the save action dereference config, so the bundle must carry a parcelable under
     * CONFIG; getParcelable gives null when the key is missing.
     */
    @Override
    public void handleArguments(@NonNull Bundle bundle) {
        super.handleArguments(bundle);
        config = bundle.getParcelable(CONFIG);
    }

    /**
     * Resets the effect service, then picks the photo's current filter from its result list and
     * syncs filterType, the slider and the tone curve processor to it.
     */
    private void initFilter() {

        ImageEffectService.getInstance().reset();
        filterPosition = DecocationUtils.getEffectPosition(ImageEffectService.getInstance().getFilterResultByPhoto(getImageData()));
        currentImageFilter = ImageEffectService.getInstance().getFilterResultByPhoto(getImageData()).get(filterPosition);
        // The filter effect's type is stored as a FilterType ordinal, so it must be a valid index
        // into values().
        filterType = FilterType.values()[currentImageFilter.getFilterEffect().getType()];
        binding.sbDegree.setProgress(currentImageFilter.getFilterEffect().getDegree());
        if (currentImageFilter.getFilterEffect().getType() == FilterType.NORMAL.ordinal()) {
            binding.sbDegree.setVisibility(View.GONE);
        } else {
            binding.sbDegree.setVisibility(View.VISIBLE);
        }
        // For every filter except SEPIA, the degree, limited by FilterAdjuster.range to 0 through
        // 1, becomes the image view's alpha; SEPIA instead hands the degree to the processor
        // constructor.
        if (filterType != FilterType.SEPIA) {
            gpuImageToneCurvePostProcessor = new GPUImageToneCurvePostProcessor(getActivity(), selectedImageData.getPhotoId(), filterType, true);
            binding.ivImageDecoration.setAlpha(FilterAdjuster.range(currentImageFilter.getFilterEffect().getDegree(), 0.0f, 1.0f));
        } else {
            gpuImageToneCurvePostProcessor = new GPUImageToneCurvePostProcessor(getActivity(), selectedImageData.getPhotoId(), filterType, currentImageFilter.getFilterEffect().getDegree(), true);
        }
    }

    /**
     * The binding is inflated before initView and initData because both reach views through it;
     * initView runs first so the undo listener is registered and the dialog exists before data
     * setup.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = LayoutDecorationViewBinding.inflate(inflater, container, false);
        initView();
        initData();
        return binding.getRoot();
    }

    /**
     * Previously decorated images are removed on a plain background thread that nothing waits for,
     * so the screen keeps loading while files are deleted.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.removeAllDecoratedImages(getContext());
            }
        }).start();
    }

    /**
     * The host must implement DecoImageListener; any other context makes attaching fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            decoImageListener = (DecoImageListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException("Your activity must implement DecoImageListener");
        }
    }

    /**
     * The asset packs must be in the list before getStampPackList appends remote ones, and
     * prepareView hides the panels before initFilter, which may show the slider again for a
     * non-NORMAL filter.
     */
    @Override
    public void initData() {

        super.initData();

        initStickerPack();

        initTextStyleList();

        getStampPackList();

        prepareView();

        initFilter();
    }

    @Override
    public void initView() {

        super.initView();

        // Registers this fragment as the stack listener so every undo, redo or new action updates
        // the two icons through onStackChanged.
        UndoManager.init(this);

        binding.tabLayout.setOnDecorationTabSelected(this);
        binding.recyclerView.setHasFixedSize(true);

        progressDialog = new ProgressDialog(getContext(), R.style.DialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Each toolbar action tells the optional action listener first and then does its own work.
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActionListener() != null) getActionListener().onBack();
                decoImageListener.onBackClick();
            }
        });

        binding.ivUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActionListener() != null) getActionListener().onUndo();
                UndoManager.getInstance().undo();
            }
        });

        binding.ivRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActionListener() != null) getActionListener().onRedo();
                UndoManager.getInstance().redo();
            }
        });

        // Saving needs a sticker view from the subclass; without one only a toast is shown and the
        // host is not notified.
        binding.btnSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getActionListener() != null) getActionListener().onDecorate();

                final StickerView currentStickerView = getCurrentStickerView();
                if (currentStickerView != null && binding.ivImageDecoration != null) {
                    // The dialog cannot be cancelled, so it stays up until onPostExecute hides it.
                    showProgressDialog("データを書き出し中");

                    /*Set config decorate. */
                    final DecorateInfo info = new DecorateInfo();
                    if (currentImageFilter != null) {
                        info.intensity = currentImageFilter.getFilterEffect().getDegree();
                        info.filterType = FilterType.values()[currentImageFilter.getFilterEffect().getType()];
                    }

                    info.imageUri = selectedImageData.getUri();
                    info.maxSize = config.outputImageMaxSize;
                    info.currentHeight = currentStickerView.getHeight();
                    info.currentWidth = currentStickerView.getWidth();

                    // Runs on the thread pool executor so it is not queued behind other tasks on
                    // the default serial executor; onPostExecute runs on the UI thread and passes
                    // the rendered result and the decoration list to the host before the dialog is
                    // hidden.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {
                            // Process bitmap for btm view
                            return BitmapUtil.processDecorate(info, currentStickerView);
                        }

                        @Override
                        protected void onPostExecute(String string) {
                            super.onPostExecute(string);
                            decoImageListener.onFinish(string, getTreasureDecorates());
                            hideProgressDialog();
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    Toast.makeText(getContext(), "DecorateView is null", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Lists each sticker on the view as TEXT or STAMP with its server id, in sticker list order,
     * then adds one FILTER entry holding the filter ordinal as text unless the filter is NORMAL;
     * two stamps and a text over a filter with ordinal 3 give STAMP, STAMP, TEXT, FILTER "3".
     */
    @NonNull
    private ArrayList<TreasureDecorate> getTreasureDecorates() {
        ArrayList<TreasureDecorate> treasureDecorates = new ArrayList<TreasureDecorate>();

        if (getCurrentStickerView() != null) {
            for (Sticker sticker : getCurrentStickerView().getStickerList()) {
                if (sticker instanceof TextSticker) {
                    treasureDecorates.add(new TreasureDecorate(TreasureDecorateType.TEXT, sticker.getServerId()));
                } else {
                    treasureDecorates.add(new TreasureDecorate(TreasureDecorateType.STAMP, sticker.getServerId()));
                }
            }
        }

        if (filterType != FilterType.NORMAL) {
            treasureDecorates.add(new TreasureDecorate(TreasureDecorateType.FILTER, "" + filterType.ordinal()));
        }
        return treasureDecorates;
    }

    /**
     * Fetches the remote packs in ascending order and appends them after the asset packs; a
     * failure shows its cause only if the fragment is still attached to an activity.
     */
    private void getStampPackList() {
        DecoApi.getPackages(getActivity(), config.stampsUrl, config.apiHeaders, SortType.ASC, new ApiListener() {
            @Override
            public void onFail(String cause) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "" + cause, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<SimplePackage> simplePackages) {
                stickerPacks.addAll(simplePackages);
                stickerPackListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the pack's loading flag and redraws just that row of the pack strip.
     */
    private void changePackLoadingStatus(int position, boolean isLoading) {
        stickerPacks.get(position).setLoading(isLoading);
        stickerPackListAdapter.notifyItemChanged(position);
    }

    /**
     * The archive is written next to the pack's local path with a ".zip" suffix; completion and
     * failure both go to handleDownloadStatus, while progress reports are ignored.
     */
    private void downloadSelectedPack() {
        StickerPack stickerPack = stickerPacks.get(selectedPackPosition);
        if (stickerPack instanceof SimplePackage) {
            final SimplePackage simplePackage = (SimplePackage) stickerPack;
            String zipFilePath = simplePackage.getLocalPath(getActivity()) + ".zip";
            final Uri dest = Uri.fromFile(new File(zipFilePath));
            DecoApi.downloadPackage(getActivity(), simplePackage, simplePackage.getDownload(), config.apiHeaders, dest, new DownloadListener() {
                @Override
                public void onDownloadComplete(DownloadRequest downloadTask) {
                    Log.e(TAG, downloadTask.toString());
                    handleDownloadStatus(simplePackage, true);
                }

                @Override
                public void onDownloadFailed(DownloadRequest downloadTask, int errorCode, String errorMessage) {
                    handleDownloadStatus(simplePackage, false);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMessage + "", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgress(DownloadRequest downloadTask, long totalBytes, long downloadedBytes, int progress) {

                }
            });
        } else {
            // A pack of any other type is only logged, and its loading state set by the click is
            // left as is.
            Log.e(TAG, "Sticker pack need instance of SimplePackage class");
        }
    }

    /**
     * Finds the finished pack by id among SimplePackage entries; packs passed before it are
     * deselected on success, and the loop stops at the match.
     */
    private void handleDownloadStatus(SimplePackage simplePackage, boolean isDownloadSuccess) {
        for (StickerPack stickerPack : stickerPacks) {
            if (stickerPack instanceof SimplePackage && stickerPack.getId() == simplePackage.getId()) {
                stickerPack.setLoading(false);
                // On failure the pack still needs a download, so tapping it again restarts the
                // download.
                stickerPack.setNeedDownload(!isDownloadSuccess);
                stickerPack.setSelected(isDownloadSuccess);
                stickerPackListAdapter.notifyDataSetChanged();
                if (isDownloadSuccess) {
                    // The position is looked up from the list so it points at the pack that
                    // finished, which can differ from selectedPackPosition if another pack was
                    // tapped meanwhile.
                    selectedPackPosition = stickerPacks.indexOf(stickerPack);
                    showStampPackContent(stickerPack);
                }
                return;
            } else {
                if (isDownloadSuccess) {
                    stickerPack.setSelected(false);
                }
            }
        }
    }

    /**
     * Marks the pack selected in the strip and gives the sticker grid a new adapter for its items;
     * currentPackId changes here, so later stamp taps use this pack's id.
     */
    private void showStampPackContent(StickerPack stickerPack) {
        currentPackId = stickerPack.getId();
        stickerPackListAdapter.handlerSelectItem(stickerPack);
        stickerListAdapter = new StickerListAdapter(getActivity(), stickerPack.getStickerItems());
        stickerListAdapter.setOnRecyclerViewItemClick(stickerItemOnRecyclerViewItemClick);
        binding.recyclerView.setAdapter(stickerListAdapter);
    }

    /**
     * The text tab always goes to handleTabTextClick, which handles repeat taps itself; for the
     * other tabs a new tab shows its list, and tapping the current tab again toggles the panel,
     * since currentTab is only updated afterwards.
     */
    @Override
    public void onTabSelected(int position) {
        if (position == TabDecoration.TAB_TEXT.ordinal()) {
            handleTabTextClick(TabDecoration.TAB_TEXT);
        } else if (currentTab == null || position != currentTab.ordinal()) {
            if (position == TabDecoration.TAB_EFFECT.ordinal()) {
                showEffectList();
            } else {
                showStickerList();
            }
        } else {
            toggleBottomView();
        }
        currentTab = TabDecoration.values()[position];
    }

    /**
     * The height comes from a dimension resource id and is written into the existing layout params
     * of the main list, which is then invalidated.
     */
    public void changeRecycleViewHeight(int heightResource) {
        int height = getResources().getDimensionPixelSize(heightResource);
        ViewGroup.LayoutParams layoutParams = binding.recyclerView.getLayoutParams();
        layoutParams.height = height;
        binding.recyclerView.invalidate();
    }

    /**
     * Switches the main list to the color grid and hides the pack strip and slider, which do not
     * apply to text.
     */
    public void initTextTab() {
        changeRecycleViewHeight(R.dimen.sticker_recycler_height);
        binding.recyclerViewStickerPack.setVisibility(View.GONE);
        binding.sbDegree.setVisibility(View.GONE);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT, RecyclerView.VERTICAL, false));
        binding.recyclerView.setAdapter(textColorAdapter);
    }

    /**
     * Starts with the slider, pack strip and bottom panel hidden until a tab is chosen.
     */
    private void prepareView() {
        binding.sbDegree.setVisibility(View.GONE);
        binding.recyclerViewStickerPack.setVisibility(View.GONE);
        binding.layoutContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the slider only for a non-NORMAL current filter; without image data the method returns
     * before the adapter is replaced or the panel expanded.
     */
    public void showEffectList() {

        if(getActionListener() != null) getActionListener().onFilterTabSelected();

        changeRecycleViewHeight(R.dimen.effect_recycler_height);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.recyclerViewStickerPack.setVisibility(View.GONE);
        if (currentImageFilter != null) {
            binding.sbDegree.setProgress(currentImageFilter.getFilterEffect().getDegree());
            binding.sbDegree.setVisibility(currentImageFilter.getFilterEffect().getType() == FilterType.NORMAL.ordinal() ? View.GONE : View.VISIBLE);
        } else {
            binding.sbDegree.setVisibility(View.GONE);
        }
        if(getImageData() == null) return;
        List<ImageFilterEffect> imageFilterEffects = ImageEffectService.getInstance().getFilterResultByPhoto(getImageData());
        effectListAdapter = new EffectListAdapter(getActivity(), imageFilterEffects);
        effectListAdapter.setOnRecyclerViewItemClick(effectOnRecyclerViewItemClick);
        binding.recyclerView.setAdapter(effectListAdapter);
        binding.recyclerView.scrollToPosition(getEffectPosition());
        setBottomLayoutVisible(true);
    }

    /**
     * Empty hook for subclasses.
     */
    public void resetStateIfNeed() {

    }

    public  EffectListAdapter getEffectListAdapter()
    {
        return effectListAdapter;
    }

    /**
     * filterIndex is a FilterType ordinal, which the adapter turns into a list index; nothing
     * happens until the effect list has been shown once and the adapter exists.
     */
    public void setSelectedEffect(int filterIndex, int degree) {

        if (effectListAdapter != null) {
            int id = effectListAdapter.setSelectedItem(filterIndex);
            currentImageFilter = effectListAdapter.getFilterEffects().get(id);
            binding.sbDegree.setProgress(degree);
            filterPosition = id;
            filterType = FilterType.values()[filterIndex];
            // The slider visibility and the scroll are only updated while the effect tab is
            // current, so another tab's layout is not disturbed.
            if (currentTab == TabDecoration.TAB_EFFECT) {
                binding.sbDegree.setVisibility(filterType == FilterType.NORMAL ? View.GONE : View.VISIBLE);
                binding.recyclerView.smoothScrollToPosition(id);
            }
        }
    }

    /**
     * An existing sticker adapter is reused so the last shown pack stays on screen; the first
     * time, the pack at selectedPackPosition is used, so stickerPacks must not be empty.
     */
    private void showStickerList() {

        if(getActionListener() != null) getActionListener().onStampTabSelected();

        changeRecycleViewHeight(R.dimen.sticker_recycler_height);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT, RecyclerView.VERTICAL, false));
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.recyclerViewStickerPack.setVisibility(View.VISIBLE);
        binding.sbDegree.setVisibility(View.GONE);

        if (stickerListAdapter == null) {
            StickerPack stickerPack = stickerPacks.get(selectedPackPosition);
            stickerListAdapter = new StickerListAdapter(getActivity(), stickerPack.getStickerItems());
            stickerListAdapter.setOnRecyclerViewItemClick(stickerItemOnRecyclerViewItemClick);
        }

        binding.recyclerView.setAdapter(stickerListAdapter);

        setBottomLayoutVisible(true);
    }

    /**
     * Animates only a real change between VISIBLE and GONE, so repeat calls with the same state do
     * nothing.
     */
    public void setBottomLayoutVisible(boolean isLayoutVisible) {
        if (binding.layoutContainer.getVisibility() == View.VISIBLE
            &&  !isLayoutVisible) {
            AnimationUtil.collapse(binding.layoutContainer);
        } else if (binding.layoutContainer.getVisibility() == View.GONE
                    && isLayoutVisible) {
            // The expanded height is the effect list height plus the pack strip height when the
            // strip is visible, so the sticker tab opens taller than the effect tab.
            int height = getResources().getDimensionPixelSize(R.dimen.effect_recycler_height);
            int sbHeight = getResources().getDimensionPixelSize(R.dimen.sticker_pack_height);
            if (binding.recyclerViewStickerPack.getVisibility() == View.VISIBLE) {
                height += sbHeight;
            }
            AnimationUtil.expand(binding.layoutContainer, height);
        }
    }

    /**
     * A GONE panel is expanded and any other state asks for a collapse.
     */
    public void toggleBottomView() {
        int visibility = binding.layoutContainer.getVisibility();
        setBottomLayoutVisible(visibility == View.GONE);
    }

    /**
     * Does nothing without a sticker view; otherwise a repeat tap toggles the panel when a text
     * sticker is selected, or else closes an open panel or opens text input, while a new tap sets
     * up the color grid and either opens the panel or opens text input.
     */
    private void handleTabTextClick(TabDecoration currentTabSelected) {
        StickerView stickerView = getCurrentStickerView();
        if (stickerView == null) {
            return;
        }

        if(getActionListener() != null) getActionListener().onTextTabSelected();

        boolean isTextSticker = stickerView.getHandlingSticker() != null &&
                                stickerView.getHandlingSticker() instanceof TextSticker;
        if (currentTabSelected == currentTab) {
            if (isTextSticker) {
                toggleBottomView();
            } else {
                if (binding.layoutContainer.getVisibility() == View.VISIBLE) {
                    setBottomLayoutVisible(false);
                } else {
                    goToInputText();
                }
            }
        } else {
            initTextTab();
            if (isTextSticker) {
                setBottomLayoutVisible(true);
            } else {
                // The panel is hidden at once, without animation, before the input screen is
                // pushed.
                binding.layoutContainer.setVisibility(View.GONE);
                goToInputText();
            }
        }
    }

    /**
     * The entered text comes back as an InputTextFinishEvent handled by onEvent.
     */
    private void goToInputText() {
        if (shouldAddSticker()) {
            FragmentUtils.pushFragment(getActivity(), InputTextFragment.newInstance(config));
        }
    }

    /**
     * Expects a sticker view, which its callers check first; at the limit it shows a warning
     * dialog and returns false.
     */
    public boolean shouldAddSticker() {
        StickerView stickerView = getCurrentStickerView();
        boolean canAddMoreSticker = stickerView.canAddMoreSticker();
        if (!canAddMoreSticker) {
            DialogUtils.showDismissDialog(getContext(), R.string.msg_warning_limit_stamp);
        }

        return canAddMoreSticker;
    }

    public void initLoading() {
        binding.loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the loading layout out over one second and only sets it GONE when the fade ends.
     */
    public void hideLoading() {
        binding.loadingLayout.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                binding.loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so text finished while stopped is
        // not delivered here.
        EventBusHelper.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }

    /**
     * The loop does not stop at the first match, so if several fonts are flagged the last one
     * wins; with none flagged the first entry is selected and its row redrawn, which needs a
     * non-empty fontList.
     */
    @Subscribe
    public void onEvent(InputTextFinishEvent event) {
        Font selectFont = null;
        for (Font font : fontList) {
            if (font.isSelected()) {
                selectFont = font;
            }
        }

        if (selectFont == null) {
            selectFont = fontList.get(0);
            selectFont.setSelected(true);
            textColorAdapter.notifyItemChanged(0);
        }

        // The typeface from the event is stored on the shared list entry, so it stays on that
        // entry for later text as well.
        selectFont.setTypeface(event.fontFilePath);
        addTextSticker(event.id + "", event.text, 0, selectFont, null, true);

        setBottomLayoutVisible(true);

    }

    /**
     * Returns without adding anything when there is no sticker view, the text is null or empty, or
     * the sticker limit is reached.
     */
    public void addTextSticker(final String serverId, final String text, final long id, final Font font, final Matrix matrix, final boolean needSaveStack) {
        if (getCurrentStickerView() == null ||
            text == null || text.isEmpty() ||
            !shouldAddSticker()) {
            return;
        }

        // The sticker is built with 80% of the view height, so a 1000 pixel tall view gives 800.
        TextSticker sticker = new TextSticker(getActivity(), (int) (getCurrentStickerView().getHeight() * 0.8f));
        // Id 0 asks the view for its next sticker id; any other id is used as given.
        if (id == 0) {
            sticker.setStickerId(getCurrentStickerView().getNextStickerId());
        } else {
            sticker.setStickerId(id);
        }


        // The sticker gets its own Font instance built from the given one, and the text is resized
        // after both font and text are set.
        sticker.setFont(new Font(font));
        sticker.setText(text);
        sticker.resizeText();

        sticker.setServerId(serverId + "");

        if (matrix != null) {
            getCurrentStickerView().addSticker(sticker, matrix);
        } else {
            getCurrentStickerView().addSticker(sticker);
        }

        // Callers pass false to place a sticker without recording an action.
        if (needSaveStack) {
            addToUndoManager(sticker);
        }
    }

    /**
     * The limit is checked before the image is fetched; the image is requested at most 480 by 480
     * pixels and delivered to the subscriber on the UI thread.
     */
    public void addSticker(final String serverId, final String url, final long id, final Matrix matrix, final boolean needSaveStack) {
        if (getCurrentStickerView() == null || url == null || url.isEmpty() || !shouldAddSticker()) {
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(480, 480))
                .build();

        // This fragment is passed as the caller context of the pipeline request.
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                 @Override
                                 protected void onNewResultImpl(@Nullable final Bitmap bitmap) {

                                     // You can use the bitmap in only limited ways
                                     // No need to do any cleanup.
                                     if (dataSource.isFinished() && bitmap != null && !bitmap.isRecycled()) {
                                         // The pipeline releases its bitmap after this callback,
                                         // so the posted work uses its own copy.
                                         final Bitmap stampBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                                         // The sticker is added on the sticker view's next UI
                                         // pass, and the view is looked up again when that runs.
                                         getCurrentStickerView().post(new Runnable() {
                                             @Override
                                             public void run() {

                                                 BitmapDrawable drawable = new BitmapDrawable(getResources(), stampBitmap);
                                                 Sticker sticker = new DrawableSticker(drawable);
                                                 if (id == 0) {
                                                     sticker.setStickerId(getCurrentStickerView().getNextStickerId());
                                                 } else {
                                                     sticker.setStickerId(id);
                                                 }

                                                 sticker.setStickerUrl(url);

                                                 sticker.setServerId(serverId);

                                                 if (matrix != null) {
                                                     getCurrentStickerView().addSticker(sticker, matrix);
                                                 } else {
                                                     getCurrentStickerView().addSticker(sticker);

                                                 }

                                                 if (needSaveStack) {
                                                     // The same status object is used for before and
                                                     // after, since an added stamp has no earlier state.
                                                     StickerStatus stickerStatus = new StickerStatus(sticker);
                                                     StampActionItem stampActionItem = new StampActionItem(stickerStatus, stickerStatus);
                                                     stampActionItem.setActionType(ActionType.STAMP_ADD);
                                                     stampActionItem.setServerId(sticker.getServerId());
                                                     UndoManager.getInstance().addAction(stampActionItem);
                                                 }
                                             }
                                         });
                                     }
                                 }

                                 @Override
                                 protected void onFailureImpl(DataSource dataSource) {

                                 }
                             },
                UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Returns the selected sticker only when it is a TextSticker, otherwise null.
     */
    @Nullable
    private TextSticker getCurrentTextSticker() {
        StickerView stickerView = getCurrentStickerView();
        if (stickerView != null && stickerView.getHandlingSticker() != null
                && stickerView.getHandlingSticker() instanceof TextSticker) {
            return (TextSticker) stickerView.getHandlingSticker();
        }

        return null;
    }

    /**
     * Takes every setting of the chosen entry except the typeface, which is kept from the sticker,
     * so a color tap changes color but not the font face.
     */
    public void changeFontStyle(Font selectFont, TextSticker textSticker) {

        if (textSticker != null && getCurrentStickerView() != null) {
            Font font = new Font(selectFont);

            //same font but different color
            font.setTypeface(textSticker.getFont().getTypeface());
            textSticker.setFont(font);
            getCurrentStickerView().invalidate();
        }
    }

    // do something after action undo/redo
    @Override
    public void onStackChanged(boolean canUndo, boolean canRedo, ActionItem lastAction) {

        if (binding.ivRedo != null) {
            binding.ivRedo.setImageResource(canRedo ? R.drawable.ic_redo : R.drawable.ic_redo_off);
        }

        if (binding.ivUndo != null) {
            binding.ivUndo.setImageResource(canUndo ? R.drawable.ic_undo : R.drawable.ic_undo_off);
        }
    }

    /**
     * Text additions are recorded with the STAMP_ADD action type, the same type used for stamps.
     */
    private void addToUndoManager(TextSticker sticker) {
        TextActionItem textActionItem = new TextActionItem(sticker);
        textActionItem.setActionType(ActionType.STAMP_ADD);
        textActionItem.setServerId(sticker.getServerId());
        UndoManager.getInstance().addAction(textActionItem);
    }

    /**
     * The dialog is dismissed before the binding is dropped, so a save still running cannot leave
     * it on screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgressDialog();
        binding = null;
    }

    /**
     * A dialog already showing is dismissed first, then shown again with the new message and no
     * way to cancel it.
     */
    public void showProgressDialog(String message) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Safe to call when the dialog is not showing; it then does nothing.
     */
    public void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
