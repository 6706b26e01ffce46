/*
 * Packs three deferred ad tasks into one Runnable class: the constructor stores a target and an
 * integer kind, and run casts the target to the type that kind selects and calls that type's
 * static handler.
 */
package jp.lanmezo.android.prcm.view;

/**
 * Runnable for multiple tasks by switching the kind.
 */
public final class RunnableDispatcher
    implements Runnable
{
    /**
     * The kind of this runnable.
     */
    public final int kind;
    
    public final Object target;

    public RunnableDispatcher(Object target, int kind){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run(){
        int kind = this.kind;
        Object target = this.target;
        switch (kind){
            case 0: AdViewControl.BlendFiveAdView.runHideProgressBar((AdViewControl.BlendFiveAdView)target);return;
            case 1: AdViewControl.BlendFiveAdView.runFallbackAfterError((AdViewControl.BlendFiveAdView)target);return;
            // Any kind other than 0 or 1 lands here, so the target must then be a JinengAdListener
            // or the cast throws ClassCastException.
            default: AdViewControl.BlendAdMobAdView.JinengAdListener.runFallbackAfterFailedToLoad((AdViewControl.BlendAdMobAdView.JinengAdListener)target);return;

        }
    }
}
