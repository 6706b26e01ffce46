/*
 * Shows a bounce-style ad that slides down over a target view's parent as the user scrolls.
 * `loadAd` selects ad data, converts the creative size to pixels, builds a session and renderer,
 * and nests the movie container (adContainer) inside the sliding panel (bounceView). A caption
 * banner image sits below the movie. The caller must call `setTargetView` first; `onScrollChanged`
 * then decides visibility from the tracker's distance, and `updateVisibility` attaches the panel
 * and plays the show or hide animation, guarded by the shared `animating` flag. The overridden
 * slot callbacks swap in the active banner during playback and remove it at the end.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * OemFiveAd BOUNCE形式広告のインスタンスクラスです。
 * OemFiveAd本体に対してスロットIDを指定して、その広告スロットの広告枠取得・表示を行う窓口として機能します。
 */
public class OemFiveAdBounce implements OemFiveAdInterface {
  /**
   * Prefixes the internal-error message that `loadAd` reports when selected data lacks a creative
   * spec.
   */
  private static final String TAG = OemFiveAdBounce.class.getName();
  private static final OemFiveAdFormat FORMAT = OemFiveAdFormat.BOUNCE;

  public OemFiveAdBounce(@NonNull Context context, @NonNull String slotId) {
    this(context, slotId, 0);
  }

  public OemFiveAdBounce(@NonNull Context context, @NonNull String slotId, int width) {
    this(context, slotId, width, 0);
  }

  public OemFiveAdBounce(@NonNull Context context, @NonNull String slotId, int width, int paddingTop) {
    this(context, slotId, width, paddingTop, 214748364, OemFiveAdCore.getDependencies().environment);
  }

  public OemFiveAdBounce(@NonNull Context context, @NonNull String slotId, int width, int paddingTop, int height) {
    this(context, slotId, width, paddingTop, height, OemFiveAdCore.getDependencies().environment);
  }

  private OemFiveAdBounce(@NonNull Context context, @NonNull String slotId, int width, int paddingTop, int height, @NonNull AdEnvironment environment) {
    this.context = context;
    this.width = width;
    this.paddingTop = paddingTop;
    this.height = height;
    this.visible = false;
    this.adContainer = new FrameLayout(context);
    this.bounceView = new FrameLayout(context);
    this.adSelector = environment.repository;
    this.deviceInfo = environment.deviceInfo;
    // Anonymous slot subclass intercepts playback callbacks so the banner can switch to its active
    // (clickable) image before the slot's own handling runs.
    this.adSlot = new AdSlot(this, context, slotId, this.adContainer, environment.repository, environment.sessionStore, environment.eventBus, environment.clock, environment.logger) {
      @Override
      public final void onProgress(int time) {
        AdSession session = adSlot.getSession();
        if (session != null && session.data.creative != null && session.data.creative.spec != null && session.data.creative.spec.clickAction != null) {
          AdData.AdCreative.AdClickAction clickAction = session.data.creative.spec.clickAction;
          // Activation needs a redirect click action and progress strictly past its threshold; the
          // null check on adLayout builds the active banner at most once per playback.
          if (clickAction.type == AdData.AdCreative.AdClickType.REDIRECT && time > clickAction.threshold) {
            if (adLayout == null) {
              adLayout = createAdView(true, adSlot.getSession());
              if (adLayout != null) {
                adContainer.addView(adLayout);
              }
            }
          }
        }
        // Progress goes on to the slot for every creative, as in onStart and onEnd.
        super.onProgress(time);
      }

      @Override
      public final void onStart(int time) {
        // At playback start the active banner is built if none is held yet, so the clickable image
        // is present from the beginning of the movie.
        if (adLayout == null) {
          adLayout = createAdView(true, adSlot.getSession());
          if (adLayout != null) {
            adContainer.addView(adLayout);
          }
        }
        super.onStart(time);
      }

      @Override
      public final void onEnd(int time) {
        // Detaching and clearing adLayout lets a later start or progress callback build a fresh
        // banner.
        ViewUtils.detachView(adLayout);
        adLayout = null;
        super.onEnd(time);
      }
    };

    // Show animation fades alpha from 0 to 1 while sliding from one own-height above into place
    // over 300 ms; the listener clears `animating` when it finishes.
    AlphaAnimation showAlpha = new AlphaAnimation(0, 1);
    showAlpha.setDuration(300);
    TranslateAnimation showTranslate =
      new TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        0,
        Animation.RELATIVE_TO_SELF,
        0,
        Animation.RELATIVE_TO_SELF,
        -1,
        Animation.RELATIVE_TO_SELF,
        0);
    showTranslate.setDuration(300);
    // AnimationSet(false) keeps each child animation's own interpolator instead of sharing one.
    showAnimation = new AnimationSet(false);
    showAnimation.addAnimation(showAlpha);
    showAnimation.addAnimation(showTranslate);
    showAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) { }

      @Override
      public final void onAnimationEnd(Animation animation) {
        animating.set(false);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) { }
    });
    // Hide animation is the reverse: it fades out while sliding up by one own-height over 300 ms,
    // and also clears `animating` on completion.
    AlphaAnimation hideAlpha = new AlphaAnimation(1, 0);
    hideAlpha.setDuration(300);
    TranslateAnimation hideTranslate =
      new TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        0,
        Animation.RELATIVE_TO_SELF,
        0,
        Animation.RELATIVE_TO_SELF,
        0,
        Animation.RELATIVE_TO_SELF,
        -1);
    hideTranslate.setDuration(300);
    hideAnimation = new AnimationSet(false);
    hideAnimation.addAnimation(hideAlpha);
    hideAnimation.addAnimation(hideTranslate);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) { }

      @Override
      public final void onAnimationEnd(Animation animation) {
        animating.set(false);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) { }
    });
  }

  /**
   * Removes the panel from its parent and sets `destroyed`, after which `updateVisibility` does
   * nothing; the slot itself is not released here.
   */
  public void destroy() {
    ViewUtils.detachView(bounceView);
    destroyed = true;
  }

  @Override
  public void enableSound(boolean enabled) {
    adSlot.setSoundEnabled(enabled);
  }

  @Override
  public String getAdParameter() {
    return adSlot.getAdParameter();
  }

  @Override
  public OemFiveAdListener getListener() {
    return adSlot.getListener();
  }

  @Override
  public String getSlotId() {
    return adSlot.slotId;
  }

  @Override
  public OemFiveAdState getState() {
    return adSlot.getState();
  }

  @Override
  public boolean isSoundEnabled() {
    return adSlot.soundEnabled.get();
  }

  @Override
  public void loadAd() {
    // Silently returns when the slot refuses a load; the target-view check comes after, so a
    // refused load never throws.
    if (!adSlot.canLoad()) {
      return;
    }
    if (targetView == null) {
      throw new IllegalStateException("please call setTargetView");
    }
    // A selection error is forwarded to the slot's listener and nothing is built.
    AdResult<AdData> result = adSelector.select(FORMAT, getSlotId());
    if (result.hasError()) {
      adSlot.notifyError(result.errorCode, null);
      return;
    }
    AdData data = result.data;
    if (data != null && data.creative != null && data.creative.spec != null) {
      // AdDataのsizeが縦動画と横動画のどちらかに合わせてlayoutパラメータを決めます。
      int adWidth = data.size.width;
      int adHeight = data.size.height;
      int baseWidth;
      // A non-zero constructor width is used as the pixel width as is. Otherwise the large variant
      // of each size type maps to its small one, and that width is scaled by screen density; e.g.
      // W640_H360 becomes W320_H180, and at density 2 this gives 320 × 2 = 640 px. FREE_SIZE keeps
      // its own width.
      if (width != 0) {
        baseWidth = width;
      } else {
        AdSize2 size = data.size;
        switch (size.sizeType) {
          case W320_H180:
          case W640_H360:
            size = AdSize2.forType(AdSize2.AdSizeType.W320_H180);
            break;
          case W300_H250:
          case W600_H500:
            size = AdSize2.forType(AdSize2.AdSizeType.W300_H250);
            break;
          case W180_H320:
          case W360_H640:
            size = AdSize2.forType(AdSize2.AdSizeType.W180_H320);
            break;
          case W250_H300:
          case W500_H600:
            size = AdSize2.forType(AdSize2.AdSizeType.W250_H300);
            break;
          case FREE_SIZE:
            break;
          default:
            throw new RuntimeException("unsupported size: " + size);
        }
        baseWidth = (int) (size.width * deviceInfo.getDensity());
      }
      // Despite its name, adViewWidth is the scaled movie height, using integer division. E.g.
      // baseWidth 640 with a 320×180 creative gives 640 × 180 / 320 = 360.
      int adViewWidth = baseWidth * adHeight / adWidth;
      int movieWidth = baseWidth;
      int movieHeight = baseWidth * adHeight / adWidth;
      // Panel height is the movie height plus inner and base padding scaled by the same ratio. For
      // W320_H180 at baseWidth 640 that is 360 + (10 + 50) × 360 / 180 = 480. Portrait and free
      // sizes throw IllegalArgumentException from BounceMetrics here.
      int bounceHeight = adViewWidth + (BounceMetrics.getInnerPadding(data.size) + BounceMetrics.getBasePadding(data.size)) * adViewWidth / adHeight;

      AdSession session =
        new AdSession(
          data,
          FORMAT,
          new AdSession.AdDimension(baseWidth, bounceHeight),
          new AdSession.AdRect(0, 0, baseWidth, adViewWidth),
          new AdSession.AdDimension(movieWidth, movieHeight),
          new AdSession.AdRect(0, 0, baseWidth, movieHeight));
      this.renderer = new AdRenderer(context, session, null, adContainer, adSlot);

      AdData.AdCreative.AdCreativeSpec spec = data.creative.spec;
      boolean isActiveImage;
      AdData.AdCreative.AdClickAction clickAction = spec.clickAction;
      // The banner starts in its active image only for a redirect action with threshold 0; any
      // higher threshold is reached later through onProgress.
      if (clickAction != null && clickAction.type == AdData.AdCreative.AdClickType.REDIRECT && clickAction.threshold == 0) {
        isActiveImage = true;
      } else {
        isActiveImage = false;
      }
      FrameLayout layout = createAdView(isActiveImage, session);
      if (layout != null) {
        adContainer.addView(layout);
      }

      // The panel starts GONE and is revealed only by `updateVisibility`; paddingTop offsets it
      // from the top of the parent.
      bounceView.setPadding(0, paddingTop, 0, 0);
      bounceView.setVisibility(View.GONE);
      FrameLayout.LayoutParams bounceLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      bounceLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      this.bounceView.setLayoutParams(bounceLayoutParams);
      // Falls back to a fixed colour string when the spec has no background colour.
      this.bounceView.setBackgroundColor(ViewUtils.parseColor(spec.backgroundColor != null ? spec.backgroundColor : "cc000000"));

      int margin = deviceInfo.dipToPx(16);
      // The container takes the session's base size (baseWidth × panel height) with 16 dp above
      // and below.
      FrameLayout.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(session.size.width, session.size.height);
      adContainerLayoutParams.setMargins(0, margin, 0, margin);
      adContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      this.bounceView.addView(this.adContainer, adContainerLayoutParams);

      // Session and renderer are given to the slot only after the views are assembled.
      adSlot.setSession(session);
      adSlot.setRenderer(renderer);
    } else {
      adSlot.notifyError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": selectToShow(" + FORMAT + ", " + getSlotId() + ") chose ad" + data + ", but config is corrupted.");
    }
  }

  /**
   * Must run after `setTargetView`. An ERROR state forces the panel hidden. Otherwise visibility
   * depends on whether the target is shown and on its distance from the tracker, and that distance
   * threshold depends on the previous result.
   */
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    if (targetView == null) {
      throw new IllegalStateException("Please call setTargetView");
    }
    if (getState() == OemFiveAdState.ERROR) {
      updateVisibility(false, true);
      return;
    }
    boolean visible;
    if (ViewUtils.isShown(targetView)) {
      int distance = visibilityTracker.positionCalculator.getDistance(t, visibilityTracker.height);
      // once shown, stay visible until the target has moved past a small tolerance
      visible = this.visible ? distance <= deviceInfo.dipToPx(30) : distance <= 0;
    } else {
      visible = false;
    }
    // Stored so the next scroll event can apply the looser 30 dp threshold once the panel is
    // visible.
    this.visible = visible;
    if (visible) {
      updateVisibility(true, false);
    } else {
      updateVisibility(false, true);
    }
  }

  @Override
  public void setListener(OemFiveAdListener listener) {
    adSlot.setListener(listener);
  }

  /**
   * Must precede `loadAd` and `onScrollChanged`; the tracker uses the height given to the
   * constructor, and a second call replaces both target and tracker.
   */
  public void setTargetView(@NonNull View targetView) {
    this.targetView = targetView;
    visibilityTracker = new VisibilityTracker(targetView, height);
  }

  @Nullable
  private FrameLayout createAdView(boolean active, @Nullable AdSession session) {
    if (session == null || session.data.creative == null || session.data.creative.spec == null) {
      return null;
    }
    AdData.AdCreative.AdCreativeSpec spec = session.data.creative.spec;
    FrameLayout rootView = new FrameLayout(context);
    ImageView imageView = new ImageView(context);
    String imageKey = active ? spec.imageKeyActive : spec.imageKeyNormal;
    AdData.AdImageAsset asset = session.data.getImage(imageKey);
    if (asset == null) {
      return null;
    }
    imageView.setImageBitmap(BitmapFactory.decodeFile(asset.filePath));

    rootView.addView(imageView);

    TextView textView = new TextView(context);
    textView.setText(spec.text);
    if (active) {
      textView.setTextColor(ViewUtils.parseColor(spec.textColorActive));
    } else {
      textView.setTextColor(ViewUtils.parseColor(spec.textColorNormal));
    }
    // Caption size is 40% of the scaled base padding in pixels; e.g. padding 50 at scale 2 gives
    // 50 × 2 × 0.4 = 40 px.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (BounceMetrics.getBasePadding(session.data.size) * BounceMetrics.getScale(session) * 0.4));
    textView.setIncludeFontPadding(false);
    textView.setGravity(Gravity.CENTER);
    rootView.addView(textView);

    if (active) {
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          adSlot.notifyClick(renderer != null ? renderer.getProgress() : 0);
        }
      });
    }

    // Banner width in creative units is 300 or 600 for landscape sizes; any other size throws.
    AdSize2 size = session.data.size;
    int baseSize;
    switch (size.sizeType) {
      case W320_H180:
        baseSize = 300;
        break;
      case W640_H360:
        baseSize = 600;
        break;
      case W300_H250:
        baseSize = 300;
        break;
      case W600_H500:
        baseSize = 600;
        break;
      default:
        throw new IllegalArgumentException("MovieSize must be landscape");
    }
    // The top margin places the banner below the movie. E.g. W320_H180 at scale 2 gives a 600×100
    // px banner, top margin (180 + 10) × 2 = 380, side margins 30 and bottom margin 20.
    FrameLayout.LayoutParams bounceLayoutParams =
      new FrameLayout.LayoutParams(
        (int) (baseSize * BounceMetrics.getScale(session)),
        (int) (BounceMetrics.getBasePadding(session.data.size) * BounceMetrics.getScale(session)));
    bounceLayoutParams.setMargins(
      (int) (BounceMetrics.getOuterMargin(session.data.size) * BounceMetrics.getScale(session)),
      (int) ((session.data.size.height + BounceMetrics.getInnerPadding(session.data.size)) * BounceMetrics.getScale(session)),
      (int) (BounceMetrics.getOuterMargin(session.data.size) * BounceMetrics.getScale(session)),
      (int) (BounceMetrics.getInnerMargin(session.data.size) * BounceMetrics.getScale(session)));
    bounceLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    rootView.setLayoutParams(bounceLayoutParams);
    return rootView;
  }

  /**
   * Does nothing after destroy. Showing requires the target's parent to be a FrameLayout and
   * attaches the panel to it on first use. An animation plays only on a real change (GONE to
   * VISIBLE or VISIBLE to GONE). If one is already running, getAndSet reports it and it is cleared
   * before the new one starts. Hiding happens only when hideImmediate is true.
   */
  private void updateVisibility(boolean visible, boolean hideImmediate) {
    if (destroyed) {
      return;
    }
    if (visible) {
      ViewParent targetViewParent = targetView.getParent();
      if (targetViewParent == null || !(targetViewParent instanceof FrameLayout)) {
        throw new IllegalStateException("Bounce view must be a child of FrameLayout.");
      }

      FrameLayout targetFrameLayout = (FrameLayout) targetViewParent;
      if (bounceView.getParent() == null) {
        targetFrameLayout.addView(bounceView);
      }

      if (bounceView.getVisibility() == View.GONE) {
        boolean alreadyAnimating = this.animating.getAndSet(true);
        if (alreadyAnimating) {
          bounceView.clearAnimation();
        }
        bounceView.startAnimation(showAnimation);
      }
      bounceView.setVisibility(View.VISIBLE);
    } else if (hideImmediate) {
      if (bounceView.getVisibility() == View.VISIBLE) {
        boolean alreadyAnimating = this.animating.getAndSet(true);
        if (alreadyAnimating) {
          bounceView.clearAnimation();
        }
        bounceView.startAnimation(hideAnimation);
      }
      bounceView.setVisibility(View.GONE);
    }
  }

  private final Context context;
  private final int height;
  private final DeviceInfo deviceInfo;
  private final int paddingTop;
  private final int width;
  /**
   * Shared between `updateVisibility`, which sets it, and both animation listeners, which clear it
   * when an animation ends.
   */
  private final AtomicBoolean animating = new AtomicBoolean(false);
  private final AnimationSet showAnimation;
  private final AnimationSet hideAnimation;
  private final FrameLayout adContainer;
  private final FrameLayout bounceView;
  private final AdRepository adSelector;
  private final AdSlot adSlot;

  /**
   * Banner built by the slot callbacks; null when none is attached through them.
   */
  @Nullable
  private FrameLayout adLayout;

  /**
   * Set by `loadAd` and read by the banner's click listener for the current progress.
   */
  @Nullable
  private AdRenderer renderer;

  private boolean destroyed = false;
  /**
   * Last computed visibility, read by `onScrollChanged` to pick its threshold.
   */
  private boolean visible = false;

  private VisibilityTracker visibilityTracker = null;
  private View targetView = null;

  /**
   * Layout constants in creative units for the four landscape sizes; each larger variant doubles
   * the smaller one's values, and every other size throws. getScale converts these units to pixels
   * as panel width divided by creative width, e.g. 640 / 320 = 2.
   */
  static final class BounceMetrics {
    static double getScale(@NonNull AdSession session) {
      return (double) session.baseSize.width / (double) session.data.size.width;
    }

    static int getBasePadding(@NonNull AdSize2 size) {
      switch (size.sizeType) {
        case W320_H180:
          return 50;
        case W640_H360:
          return 100;
        case W300_H250:
          return 50;
        case W600_H500:
          return 100;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }

    static int getInnerPadding(@NonNull AdSize2 size) {
      switch (size.sizeType) {
        case W320_H180:
          return 10;
        case W640_H360:
          return 20;
        case W300_H250:
          return 10;
        case W600_H500:
          return 20;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }

    static int getOuterMargin(@NonNull AdSize2 size) {
      switch (size.sizeType) {
        case W320_H180:
          return 15;
        case W640_H360:
          return 30;
        case W300_H250:
          return 15;
        case W600_H500:
          return 30;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }

    static int getInnerMargin(@NonNull AdSize2 size) {
      switch (size.sizeType) {
        case W320_H180:
          return 10;
        case W640_H360:
          return 20;
        case W300_H250:
          return 10;
        case W600_H500:
          return 20;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }
  }
}
