/*
 * Shows the splash screen and decides when to leave it. A HandlerThread runs queued runnables
 * whose last step clears threadRunning, while a daemon Timer polls that flag every 500 ms after a
 * 3 s delay. While the flag is set, the poller reveals the progress views and, after 60 s, quits
 * the thread and shows an error dialog; once it is clear, it quits the thread, fires the optional
 * redirect PendingIntent with the requested transitions, and finishes. In development mode the
 * queue sometimes adds a 15 s wait that shows a countdown, and an Optimizely integer picks one of
 * two backgrounds.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.optimizely.Optimizely;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;

public class SplashActivity extends PrcmActivityFrameMainV2 {

    public static final String EXTRA_FIRST_SPLASH = "first_splash";

    public static final String EXTRA_REDIRECT_TRANSITION_IN = "redirect_transition_in";

    public static final String EXTRA_REDIRECT_TRANSITION_OUT = "redirect_transition_out";

    /**
     * Milliseconds, measured from each FinishTimerTask's creation.
     */
    public static final long TIMEOUT = 60 * 1000;

    public static final String EXTRA_REDIRECT_INTENT = "redirect_intent";

    private static final int REQUEST_RECOMMEND_REGIST = 101;

    @BindView(R.id.progressText)
    TextView progressText;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.gmologo)
    LinearLayout gmologo;

    /**
     * Volatile because EndRunnable writes it on the handler thread while the Timer thread and the
     * UI thread read it.
     */
    private volatile boolean threadRunning = true;
    private Timer finishTimer;
    private HandlerThread thread;
    private Handler handler;
    private Handler threadHandler;

    @Override
    public String getAnalyticsScreenName() {
        return "Starting Application";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launching with this extra turns off the splash preference for later starts.
        if (getIntent().hasExtra(EXTRA_FIRST_SPLASH)) {
            Preferences.setShowSplash(getApplicationContext(), false);
        }

        // Defaults to 0; only the value 1 swaps to the second background.
        int splashNum = Optimizely.integerForKey("splash_pattern", 0).get();

        setContentView(R.layout.splash);
        ButterKnife.bind(this);

        Optimizely.setOptimizelyId("splash_bg", findViewById(R.id.splash_bg_b));

        if (splashNum == 1) {
            findViewById(R.id.splash_bg_a).setVisibility(View.GONE);
            findViewById(R.id.splash_bg_b).setVisibility(View.VISIBLE);
        }
        hideHeader();
        hideFooterNavigation();

        // Created on the UI thread, so runnables posted here can touch views.
        handler = new Handler();
        thread = new HandlerThread(getLocalClassName() + ".handlerThread");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
        // Daemon timer: first poll after 3000 ms, then every 500 ms.
        finishTimer = new Timer("Splash finish timer", true);
        finishTimer.schedule(new FinishTimerTask(), 3000, 500);
        threadHandler.post(new QueueGeneratorRunnable());
        FirebaseUtils.getInstance().fetchConfig();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a logged-in user ends the splash from this result; otherwise nothing happens here.
        if(requestCode == REQUEST_RECOMMEND_REGIST) {
            if (getContext().isLoggedIn()) {
                finishRecommendRegist();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // スプラッシュ画面でのバックキーは無効化
    }

    /**
     * If background work is still running, shows the logo and starts a new poller with no initial
     * delay; otherwise leaves the screen the same way FinishTimerTask does.
     */
    private void finishRecommendRegist() {
        if (threadRunning) {
            gmologo.setVisibility(View.VISIBLE);
            gmologo.setAlpha(1);
            finishTimer = new Timer("Splash finish timer", true);
            finishTimer.schedule(new FinishTimerTask(), 0, 500);
        } else {
            thread.quit();
            if (getIntent().hasExtra(EXTRA_REDIRECT_INTENT)) {
                try {
                    ((PendingIntent) getIntent().getParcelableExtra(EXTRA_REDIRECT_INTENT)).send();
                    int transitionIn = getIntent().getIntExtra(EXTRA_REDIRECT_TRANSITION_IN, 0);
                    int transitionOut = getIntent().getIntExtra(EXTRA_REDIRECT_TRANSITION_OUT, 0);
                    overridePendingTransition(transitionIn, transitionOut);
                } catch (PendingIntent.CanceledException e) {
                    Log.printStackTrace(e);
                }
            }
            finish();
        }
    }

    /**
     * Queued last, so on the single looper it runs only after any WaitRunnable has finished.
     */
    private final class EndRunnable implements Runnable {
        @Override
        public void run() {
            threadRunning = false;
        }
    }

    /**
     * Blocks the handler thread for the given time, posting a countdown update to the UI every 100
     * ms.
     */
    private final class WaitRunnable implements Runnable {
        private static final int LOOP_WAIT = 100;
        private final int millis;
        private long end;

        private WaitRunnable(int millis) {
            this.millis = millis;
        }

        @Override
        public void run() {
            end = System.currentTimeMillis() + millis;
            // An interrupt is swallowed and the loop keeps waiting until the end time.
            while (end > System.currentTimeMillis()) {
                try {
                    handler.post(updateStatusRunnable);
                    Thread.sleep(LOOP_WAIT);
                } catch (InterruptedException e) {
                    // do noting.
                }
            }
        }

        private final Runnable updateStatusRunnable = new Runnable() {
            @Override
            public void run() {
                // Rounds the remaining time up to whole seconds: 14200 ms left gives ceil(14.2) =
                // 15.
                int second = (int) Math.ceil((end - System.currentTimeMillis()) / 1000.0);
                progressText.setText(String.format("Loading...(%d)", second));
            }
        };
    }

    private class QueueGeneratorRunnable implements Runnable {

        @Override
        public void run() {
            if (PrcmApplication.isDevelopmentMode()) {
                // Adds the 15 s wait with a 50% chance, in development mode only.
                if (new Random().nextBoolean()) {
                    threadHandler.post(new WaitRunnable(15 * 1000));
                }
            }
            threadHandler.post(new EndRunnable());
        }
    }

    private class FinishTimerTask extends TimerTask {
        private final long start;

        private FinishTimerTask() {
            start = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Runs on the Timer thread, so view changes are posted to the UI handler.
            if (threadRunning) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Since polling starts 3 s after creation, the error appears at the first poll
                // past 60 s from creation.
                if (System.currentTimeMillis() > start + TIMEOUT) {
                    cancel();
                    thread.quit();
                    showErrorAlertDialogAndFinish(new Exception());
                }
            } else {
                // Cancelling stops further polls so the redirect and finish happen once per timer.
                cancel();
                thread.quit();
                if (getIntent().hasExtra(EXTRA_REDIRECT_INTENT)) {
                    try {
                        ((PendingIntent) getIntent().getParcelableExtra(EXTRA_REDIRECT_INTENT)).send();
                        int transitionIn = getIntent().getIntExtra(EXTRA_REDIRECT_TRANSITION_IN, 0);
                        int transitionOut = getIntent().getIntExtra(EXTRA_REDIRECT_TRANSITION_OUT, 0);
                        overridePendingTransition(transitionIn, transitionOut);
                    } catch (PendingIntent.CanceledException e) {
                        Log.printStackTrace(e);
                    }
                }
                finish();
            }
        }
    }
}
