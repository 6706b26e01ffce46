/*
 * Shows a dialog that downloads one image into the download directory, registers it as image
 * content, and shows an ad with a progress bar. The static show entry passes the URL and title as
 * arguments. onCreateView reads them, wires the close button and starts downloadWithUrl. The
 * download listener and two delayed handlers share downloadProgress, shouldPendingProgress and
 * downloadCompleted. For the first PENDING_PROGRESS_TIME milliseconds the bar is held at or below
 * PENDING_PROGRESS, and completion is shown through finishDownloading only once the file is saved
 * and that hold has ended.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cb.DownloadListener;
import cb.DownloadManager;
import cb.DownloadRequest;
import cb.RetryPolicy;

import java.io.File;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.RandomUtils;

/**
 * 画像ダウンロード中のDialog
 */
public class ImageDownloadingFragment extends DialogFragment {

    public static final String SAVE_KEY_IMAGE_URL = "image_download_image_url";
    public static final String SAVE_KEY_IMAGE_TITLE = "image_download_image_title";
    /**
     * One manager per dialog instance; each call to downloadWithUrl enqueues one request on it.
     */
    private DownloadManager downloadManager = new DownloadManager();
    private ProgressBar progressBar;
    /**
     * Last real percentage from onProgress, kept so the bar can jump back to it when the hold
     * ends.
     */
    private int downloadProgress;
    private static final int PENDING_PROGRESS_TIME = 5000;
    private static final int PENDING_PROGRESS = 90;
    /**
     * True until the delayed runnable clears it; while true, the displayed progress is capped at
     * PENDING_PROGRESS.
     */
    private Boolean shouldPendingProgress = true;
    /**
     * Set by the completion callback so the delayed runnable can finish the dialog if the download
     * ended during the hold.
     */
    private boolean downloadCompleted = false;
    private String imageTitle;
    private TextView statusLabel;
    private Button buttonClose;

    public static void show(FragmentActivity activity, PictureDetailResult result) {
        ImageDownloadingFragment imageDownloadingFragment = new ImageDownloadingFragment();
        try {
            Bundle bundle = new Bundle();
            // If reading the thumbnails throws ApiResultReducedException, setArguments is never
            // reached, so the dialog still opens but onCreateView finds no URL and no download
            // starts.
            String imageUrl = result.getThumbnails().original.getUrl();
            bundle.putString(ImageDownloadingFragment.SAVE_KEY_IMAGE_URL, imageUrl);
            bundle.putString(ImageDownloadingFragment.SAVE_KEY_IMAGE_TITLE, result.getTitle());
            imageDownloadingFragment.setArguments(bundle);
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }
        imageDownloadingFragment.show(activity.getSupportFragmentManager(), "ImageDownloadingFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_downloading, container, false);

        progressBar = view.findViewById(R.id.progress_bar);

        setUpAdView(view);

        Bundle arguments = getArguments();
        // Both values are null when no arguments were set, which is the case after a failed show
        // call.
        String imageUrl = arguments != null ? arguments.getString(SAVE_KEY_IMAGE_URL) : null;
        imageTitle = arguments != null ? arguments.getString(SAVE_KEY_IMAGE_TITLE) : null;

        statusLabel = view.findViewById(R.id.status_text_view);
        buttonClose = view.findViewById(R.id.button_cancel);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Dismisses only while the dialog is showing; an IllegalStateException from
                    // dismiss is logged and reported instead of propagating.
                    if (getDialog() != null && getDialog().isShowing()) {
                        dismiss();
                    }
                } catch (IllegalStateException e) {
                    Log.printStackTrace(e);
                    CrashlyticsUtils.recordException(e);
                }
            }
        });

        int displayProbability = FirebaseUtils.getRemoteConfigImageDownloadAdCloseBtnRate();
        int probability = RandomUtils.getRandomRate();

        // Shows the close button at once when the random roll is at or below the remote-config
        // rate: with rate 30, a roll of 25 shows it now, while 31 leaves it to the delayed
        // runnable in downloadWithUrl.
        if (probability <= displayProbability) {
            buttonClose.setVisibility(View.VISIBLE);
        }

        if (imageUrl != null) {
            downloadWithUrl(imageUrl);
        }

        return view;
    }

    private void downloadWithUrl(final String imageUrl) {
        Uri uri = Uri.parse(imageUrl);

        // The chosen name does not match an existing file, so a repeated download does not
        // overwrite the earlier one.
        final String imageFileName = getFileName(imageUrl, false);
        Uri destinationUri = Uri.parse(FileUtils.getDownloadPath() + "/" + imageFileName);

        // The download library's request is configured through its fields
        DownloadRequest downloadRequest = new DownloadRequest(uri);
        downloadRequest.policy = new RetryPolicy(0);
        downloadRequest.destination = destinationUri;
        downloadRequest.retries = 3;
        downloadRequest.listener = new DownloadListener() {
            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {

                try {
                    if (isAdded()) {
                        // Recorded before the hold check so the delayed runnable sees it if
                        // completion arrives during the hold.
                        downloadCompleted = true;

                        File file = new File(FileUtils.getDownloadPath(), imageFileName);
                        // Registers the saved file with the image title and a MIME type taken from
                        // the URL; any exception in this block is routed to onDownloadFailed with
                        // code 1001.
                        FileUtils.registImageContent(PrcmApplication.getInstance(), imageTitle, file.getPath(), FileUtils.getMimeType(imageUrl), file.lastModified());

                        // After the hold the dialog finishes at once; during it the bar is pushed
                        // up to PENDING_PROGRESS and the delayed runnable finishes later.
                        if (!shouldPendingProgress) {
                            finishDownloading();
                        } else {
                            if (downloadProgress < PENDING_PROGRESS) {
                                progressBar.setProgress(PENDING_PROGRESS);
                            }
                        }
                    }
                } catch (Exception e) {
                    onDownloadFailed(downloadRequest, 1001, e.toString());
                }
            }

            @Override
            public void onProgress(DownloadRequest downloadRequest, long total, long downloaded, int progress) {
                downloadProgress = progress;
                // While holding, real progress of 90 or more is shown as 90; for example, 97
                // displays 90 but is still stored in downloadProgress for the runnable to restore.
                if (progress >= PENDING_PROGRESS && shouldPendingProgress) {
                    progressBar.setProgress(PENDING_PROGRESS);
                } else {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int id, String error) {
                if (isAdded()) {
                    // finishDownloading sets the completion text, so the failure text must be set
                    // after it to replace it.
                    finishDownloading();

                    statusLabel.setText(getResources().getString(R.string.download_image_service_fatal));
                }
            }
        };

        downloadManager.enqueue(downloadRequest);


        // Ends the hold after PENDING_PROGRESS_TIME ms: the bar jumps to the stored real progress,
        // and a download that already completed is finished here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shouldPendingProgress = false;
                progressBar.setProgress(downloadProgress);

                if (downloadCompleted) {
                    finishDownloading();
                }
            }
        }, PENDING_PROGRESS_TIME);

        // Whatever the random roll decided, the close button becomes visible after this
        // remote-config delay.
        final int adCloseBtnDisplayMilliseconds = FirebaseUtils.getRemoteConfigImageDownloadAdCloseBtnShowMilliseconds();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonClose.setVisibility(View.VISIBLE);
            }
        }, adCloseBtnDisplayMilliseconds);
    }

    /**
     * Called on completion, on failure and by the hold-ending runnable; it also reveals the close
     * button so the user can leave once the download has ended either way.
     */
    private void finishDownloading() {
        progressBar.setVisibility(View.INVISIBLE);
        buttonClose.setVisibility(View.VISIBLE);
        statusLabel.setText("画像ダウンロード完了");
    }

    private String getFileName(String url, boolean isForce) {
        String fileName = FileUtils.getFileName(url);

        // The directory is created before any existence check runs against it.
        FileUtils.makeDownloadDir();
        File file = new File(FileUtils.getDownloadPath(), fileName);

        // With isForce false, a numeric prefix is added until no file has that name: counter is
        // added to 95 as a number before the string is joined, so the first collision on a.jpg
        // tries 96a.jpg, the next 97a.jpg.
        if (!isForce) {
            int counter = 0;
            String newFileName = fileName;
            while (file.exists()) {
                newFileName = ++counter + 95 + fileName;

                file = new File(FileUtils.getDownloadPath(), newFileName);
            }

            fileName = newFileName;
        }

        return fileName;
    }

    private void setUpAdView(View view) {
        String adType = FirebaseUtils.getRemoteConfigImageDownloadAdType();
        // An empty or missing remote ad type falls back to the same ad view; every branch of the
        // switch below also calls showFiveAdView.
        if (TextUtils.isEmpty(adType)) {
            showFiveAdView(view);
            return;
        }

        switch (adType) {
            case "FiveAd": {
                showFiveAdView(view);
            }
            break;
            default: {
                showFiveAdView(view);
            }
        }
    }

    private void showFiveAdView(View view) {
        // The view is made visible only after it has been initialized with the slot id read from
        // resources.
        FiveAdView fiveAdView = (FiveAdView) view.findViewById(R.id.five_ad_view);
        fiveAdView.initializeWithSlotId(getContext().getString(R.string.five_ad_download_image_slot_id));
        fiveAdView.setVisibility(View.VISIBLE);

    }
}
