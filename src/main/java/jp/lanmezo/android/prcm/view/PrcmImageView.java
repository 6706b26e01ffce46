/*
 * A FrameLayout that shows one thumbnail image, with a loading spinner and an optional like-button
 * overlay. setImagePrcmThumbnail either shows a cached bitmap at once or queues a
 * SetPrcmThumbnailTask at low priority on the shared image channel. The task decodes the bitmap on
 * a worker, retrying with a doubling delay. When it finishes, it puts itself on a static queue. A
 * daemon Timer wakes every 100 ms and posts a drain of that queue to a Handler, and the drain
 * calls onFinishReal there. onFinishReal applies the bitmap only if the view still holds the same
 * thumbnail URL. The current thumbnail, the pending task and the isLoading flag are the state that
 * these paths share.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.PicturesListResultAdapterV2;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * Stacks its children in the order they are added: the image view first, then the like overlay or
 * spinner when created, so later children draw on top.
 */
public class PrcmImageView extends FrameLayout {
    
    /**
     * Either passed in through the four-argument constructor or created by initializeImageView;
     * subclasses reach it directly.
     */
    protected ImageView imageView;
    /**
     * Stays null until the first showProgressBar call creates it; hideProgressBar checks for that
     * case.
     */
    private ProgressBar progressBar;
    /**
     * Container added to this view by createLikeButtonView; it receives the like click listener
     * and the pulse animation.
     */
    public View likeView;
    public ImageView likeButtonView;
    /**
     * Changed only through setLiked and initLikeFlag; changing it does not redraw the icon, which
     * setUpLikeStatus does.
     */
    protected boolean isLiked;
    public boolean haveLikeButton;

    private PicturesListResultAdapterV2.OnClickLikeButtonListener onClickLikeButtonListener;

    public boolean isLiked(){
        return isLiked;
    }
    public void setLiked(boolean liked){
        isLiked = liked;
    }
    public void setOnClickLikeButtonListener(PicturesListResultAdapterV2.OnClickLikeButtonListener onClickLikeButtonListener){
        this.onClickLikeButtonListener = onClickLikeButtonListener;
    }
    /**
     * On the first call, the overlay is created and added whatever flag value is passed; later
     * calls only change the flag. Call it before initLikeFlag, which needs both the flag and
     * likeView.
     */
    public void setHaveLikeButton(boolean haveLikeButton){
        this.haveLikeButton = haveLikeButton;
        if (this.likeView==null){
            this.likeView = createLikeButtonView();
            this.addView(likeView);
        }
    }
    public PrcmImageView(Context context) {
        super(context);
        initialize();
    }
    
    public PrcmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public PrcmImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }
    
    /**
     * The field is assigned before initialize so initializeImageView sees it non-null and does not
     * build its own; the given view is added here instead.
     */
    public PrcmImageView(Context context, ImageView imageView) {
        super(context);
        this.imageView = imageView;
        initialize();
        this.addView(this.imageView);
    }

    // 初期化
    static private ConcurrentLinkedQueue<SetPrcmThumbnailTask> postImageTaskQueue = null;
    /**
     * Carries finished load tasks from worker threads to the Handler's thread. Its run method
     * fires on the Timer's background thread, so it only posts a Runnable; view changes then
     * happen on the Handler's looper thread. Every task queued by the time the Runnable runs is
     * applied in that one pass.
     */
    static protected class PostImageTaskProcessor extends TimerTask {
        private final Handler handler; 

        public PostImageTaskProcessor(Handler handler) { 
            this.handler = handler;
        } 

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SetPrcmThumbnailTask task;
                    // poll returns null once the queue is empty; tasks added while the loop runs
                    // are picked up in the same pass.
                    while((task = postImageTaskQueue.poll())!=null){
                        task.onFinishReal();
                    }
                }
                
            });
        }
    }

    /**
     * Attribute-based constructors read index 0 of the PrcmImageView styleable as a drawable and
     * show it as the initial image.
     */
    private void initialize(AttributeSet attrs, int defStyle) {
        initialize();

        final TypedArray a = this.getContext().obtainStyledAttributes(
                attrs, R.styleable.PrcmImageView, defStyle, 0);

        @SuppressWarnings("deprecation")
        Drawable background = a.getDrawable(0);
        if(background!=null){
            setImageDrawable(background);
        }

        // The TypedArray goes back to the system pool here, so it must not be read after this
        // call.
        a.recycle();
    }

    /**
     * コンストラクタで初期化を行う
     */
    private void initialize(){
        // とりあえず一個のハンドラだけがこのクラスを管理とか
        if( PrcmImageView.postImageTaskQueue==null ){
            // The first instance creates the shared queue and one timer for the whole process. The
            // timer is a daemon and first runs 100 ms after scheduling, then every 100 ms. Its
            // Handler is bound to the looper of the thread that built that first view.
            PrcmImageView.postImageTaskQueue = new java.util.concurrent.ConcurrentLinkedQueue<SetPrcmThumbnailTask>(); 
            new Timer(true).scheduleAtFixedRate(new PostImageTaskProcessor(new Handler()), 100, 100);
        }
        // Created before any overlay so that the spinner and like view, added later, draw above
        // the image.
        this.initializeImageView();
        if (haveLikeButton && this.likeView==null){
            this.likeView = createLikeButtonView();
            this.addView(likeView);
        }
    }

    private void initializeImageView(){
        if( this.imageView==null ){
            this.imageView = createImageView();
            this.addView(this.imageView);
        }
    }
    
    /**
     * Overridable hook; CENTER_CROP scales the image to fill the frame and crops the excess
     * instead of letting the view resize around it.
     */
    protected ImageView createImageView(){
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
    
    /**
     * Created lazily and added after the image view, so it is drawn centred on top of the image.
     */
    private void initializeProgressBar(){
        if( this.progressBar==null ){
            this.progressBar = this.createProgressBar();
            this.addView(this.progressBar);
        }
    }
    
    /**
     * The size is 24 times PrcmDisplay.getRelativeDensity, truncated: a factor of 2.0 gives a 48
     * by 48 px spinner centred in the frame.
     */
    protected ProgressBar createProgressBar(){
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminateDrawable( getResources().getDrawable( R.drawable.loading_progress ) );
        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        int width = (int) (24 * relativeDensity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
        lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp);
        return progressBar;
    }

    /**
     * Builds a transparent square container, 36 units scaled by relative density, anchored
     * bottom-right, with a 25-unit icon centred inside. At a factor of 1.5 that is 54 px and 37 px
     * (37.5 truncated). As a side effect, it stores the icon in likeButtonView.
     */
    protected View createLikeButtonView(){
        FrameLayout frameLayout = new FrameLayout(getContext());
        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        int likeViewWidth = (int) (36 * relativeDensity);
        int likeIconSize = (int) (25 * relativeDensity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(likeViewWidth, likeViewWidth);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        this.likeButtonView = new ImageView(getContext());
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(likeIconSize, likeIconSize);
        iconLayoutParams.gravity = Gravity.CENTER;
        this.likeButtonView.setLayoutParams(iconLayoutParams);
        frameLayout.addView(this.likeButtonView);
        return frameLayout;
    }

    /**
     * Needs createLikeButtonView to have run first, since it dereferences likeButtonView and
     * likeView. Only the liked state plays the one-shot pulse animation; isLiked is not updated
     * here.
     */
    public void setUpLikeStatus(boolean isLike){
        likeButtonView.setBackgroundResource( isLike ? R.drawable.ic_good_on:R.drawable.ic_good_off);
        if( isLike ){
            Animation baloon_animation = AnimationUtils.loadAnimation(getContext(), R.anim.like_pulse_once);
            likeView.startAnimation(baloon_animation);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Forwards to the inner image view, which createImageView sets to false.
     */
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.imageView.setAdjustViewBounds(adjustViewBounds);
    }
    
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.imageView.setScaleType(scaleType);
    }
    
    /**
     * Bound to the thread that constructs this instance; the cache path and the error path post
     * their listener callbacks through it.
     */
    private final Handler handler = new Handler();
        
        
    /**
     * イメージ読み込み完了時に呼ばれるリスナー
     */
    public void setOnImageLoadListener(OnImageLoadListener listener){
        this.listener = listener;
    }
    
    /**
     * Every hook is a no-op except onError, which shows the platform delete icon.
     * onBeforeLoadImage and onBeforeSetImage run inside doTask. onBeforeLoadImage may throw
     * RetryTaskDelayedSignal to postpone the load, and onBeforeSetImage may return a replacement
     * bitmap. onStart runs on the caller of setImagePrcmThumbnail. onComplete and onError are
     * posted to a Handler.
     */
    public static abstract class OnImageLoadListener {
        public void onStart(final PrcmImageView instance, final PrcmThumbnail prcmThumbnail){}
        public void onBeforeLoadImage(final PrcmImageView instance, final PrcmThumbnail prcmThumbnail, final ChannelTask<Bitmap> task) throws Channel.RetryTaskDelayedSignal{};
        public Bitmap onBeforeSetImage(PrcmImageView instance, PrcmThumbnail prcmThumbnail, Bitmap image){return image;};
        public void onComplete(final PrcmImageView instance, final PrcmThumbnail prcmThumbnail){};
        public void onError(PrcmImageView instance, final PrcmThumbnail prcmThumbnail, Throwable e){
            instance.imageView.setImageResource(android.R.drawable.ic_delete);
        }
    }
    /**
     * Default used until a caller installs its own, so listener calls never meet null.
     */
    private static class PrcmImageViewOnImageLoadListener extends OnImageLoadListener{
        public PrcmImageViewOnImageLoadListener(){
            super();
        }
    }

    public void showProgressBar(){
        showProgressBar(0);
    }
    public void hideProgressBar(){
        hideProgressBar(0);
    }

    /**
     * Does nothing if the spinner is already shown. With a positive duration, both views stay
     * visible while the image fades out and the spinner fades in, and the listener hides the image
     * when the fade ends. With zero, the image is hidden at once.
     */
    public void showProgressBar(long duration){
        // isShown is false when the view or any ancestor is not visible or not attached, so in
        // that case the spinner is set up again.
        if(progressBar!=null && progressBar.isShown()){
        }else{
            if( duration>0 ){
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(duration);
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(duration);
                fadeOut.setAnimationListener(new ShowProgressBarAnimationListener());

                this.initializeProgressBar();

                // Stops any fade still running on either view before visibility is reset.
                this.imageView.clearAnimation();
                this.imageView.setVisibility(View.VISIBLE);
                this.progressBar.clearAnimation();
                this.progressBar.setVisibility(View.VISIBLE);

                this.imageView.startAnimation(fadeOut);
                this.progressBar.startAnimation(fadeIn);
            }else{
                this.initializeProgressBar();
                this.imageView.clearAnimation();
                this.imageView.setVisibility(View.GONE);
                this.progressBar.clearAnimation();
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If no spinner was ever created, there is nothing to fade, so only the image is made visible.
     * Otherwise, this mirrors showProgressBar. The cache path passes 1, giving a 1 ms cross-fade.
     */
    public void hideProgressBar(long duration){
        if(progressBar==null){
            this.imageView.setVisibility(View.VISIBLE);
        }else{
            if( duration>0 ){
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(duration);
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(duration);
                fadeOut.setAnimationListener(new HideProgressBarAnimationListener());

                this.imageView.clearAnimation();
                this.imageView.setVisibility(View.VISIBLE);
                this.progressBar.clearAnimation();
                this.progressBar.setVisibility(View.VISIBLE);

                this.imageView.startAnimation(fadeIn);
                this.progressBar.startAnimation(fadeOut);
            }else{
                this.imageView.clearAnimation();
                this.imageView.setVisibility(View.VISIBLE);
                this.progressBar.clearAnimation();
                this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the final state of a timed showProgressBar: only the spinner stays visible.
     */
    private class ShowProgressBarAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the final state of a timed hideProgressBar: only the image stays visible.
     */
    private class HideProgressBarAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns null while no thumbnail is bound.
     */
    public String getUrl() {
        return this.prcmThumbnail==null ? null: this.prcmThumbnail.getUrl();
    }
    
    public PrcmThumbnail getPrcmThumbnail(){
        return this.prcmThumbnail;
    }

    /**
     * Thumbnail currently bound to this view. Its URL decides whether a new request restarts
     * loading and whether a finished task still applies.
     */
    private PrcmThumbnail prcmThumbnail = null;
    /**
     * Reads the field when it runs, not when posted, so onComplete receives whichever thumbnail is
     * bound at that moment.
     */
    private Runnable imageLoadCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            PrcmImageView.this.listener.onComplete(PrcmImageView.this, PrcmImageView.this.prcmThumbnail);
        }
    };
    /**
     * Set when a background load is queued; cleared by the cache path, by onFinishReal and by the
     * posted error handler.
     */
    private boolean isLoading = false;
    
    public Boolean isLoading(){
        return isLoading;
    }
    
    public void setImageLoadListener(OnImageLoadListener listener){
        this.listener = listener;
    }
    private OnImageLoadListener listener = new PrcmImageViewOnImageLoadListener();


    // 喜びのリロード機能
    final class ReloadableBitmapDrawable extends BitmapDrawable{
        public ReloadableBitmapDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }
        /**
         * If the cache has recycled the bitmap, the thumbnail is rebound to start a fresh load
         * instead of drawing. Otherwise, timeGuard is called with the bitmap before the normal
         * draw. The lock is on the bitmap, as in doTask and setImagePrcmThumbnailFromCache, so
         * those recycled checks do not interleave with this draw.
         */
        @Override
        public void draw(Canvas canvas) {
            Bitmap bitmap = getBitmap();
            if( bitmap!=null ){
                synchronized(bitmap){
                    if( bitmap.isRecycled() ){
                        PrcmThumbnail thumbnail = PrcmImageView.this.prcmThumbnail;
                        // Binding null first makes the URL comparison in setImagePrcmThumbnail see
                        // a change, so rebinding the same thumbnail really reloads it.
                        setImagePrcmThumbnail((PrcmThumbnail)null);
                        setImagePrcmThumbnail(thumbnail);
                    }else{
                        ImageCache.net.timeGuard(bitmap);
                        super.draw(canvas);
                    }
                }
            }else{
                super.draw(canvas);
            }
        }
    }

    /**
     * Pending background load for this view; it is removed from the channel and cancelled whenever
     * the thumbnail changes.
     */
    private ChannelTask<?> imageLoadTask = null;
    /**
     * One decode request for one thumbnail. doTask runs on the channel, and the result reaches the
     * view through the static queue and onFinishReal.
     */
    final private class SetPrcmThumbnailTask extends ChannelTask<Bitmap> {
        private final PrcmThumbnail prcmThumbnail;
        /**
         * The null-result path and the OutOfMemoryError path share these counters. The delay
         * doubles before each retry: 100 ms, 200 ms, and so on up to 51200 ms on the tenth. After
         * that, the error is thrown.
         */
        private int retry = 10;
        private long retryInterval = 50;
        public SetPrcmThumbnailTask(final PrcmThumbnail prcmThumbnail, BitmapFactory.Options options){
            this.prcmThumbnail = prcmThumbnail;
            this.bmpOptions = options;
        }
        private Bitmap image;
        private BitmapFactory.Options bmpOptions;
        @Override
        public Bitmap doTask() throws Exception, Channel.RetryTaskDelayedSignal {
            PrcmImageView.this.listener.onBeforeLoadImage(PrcmImageView.this, this.prcmThumbnail, this);
            try{
                // Before Ice Cream Sandwich, the decode is downsampled to the display size. For
                // example, with a 480x800 display and a 2000x3000 thumbnail, rw is 0.24 and rh is
                // about 0.267, so r is 0.267. One doubling gives r 0.533 and inSampleSize 2. The
                // positive-size check avoids dividing by zero.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    final int dispW =  PrcmDisplay.getWidth(PrcmImageView.this.getContext());
                    final int dispH =  PrcmDisplay.getHeight(PrcmImageView.this.getContext());
                    if (prcmThumbnail.getWidth() > 0 && prcmThumbnail.getHeight() > 0) {
                        final float rw = (float)dispW / (float)prcmThumbnail.getWidth();
                        final float rh = (float)dispH / (float)prcmThumbnail.getHeight();
                        float r = Math.max(rw, rh);
                        
                        int sampleSize = 1;
                        // r below 0.5 means the image is more than twice the display in both
                        // directions, so each halving of the decode still leaves it large enough.
                        while(r < 0.5f){
                            sampleSize *= 2;
                            r *= 2;
                        }
                        
                        // A caller-supplied Options object is changed in place; one is created
                        // only when none was given.
                        if (bmpOptions == null) {
                            bmpOptions = new BitmapFactory.Options();
                        }
                        bmpOptions.inSampleSize = sampleSize;
                    }
                }
                Bitmap image = null;
                try {
                    image = prcmThumbnail.getBitmap(bmpOptions);
                }catch(PrcmThumbnail.PrcmThumbnailReadException e){
                    Throwable cause = e;
                    while( cause!=null ){
                        if( cause instanceof FileNotFoundException ){
                            throw (FileNotFoundException)cause;
                        }
                        cause = cause.getCause();
                    }
                    if( this.retry>0 ){
                    }else{
                        throw e;
                    }
                }
                if( image==null ){
                    if( this.retry>0 ){
                        Log.d(new String[]{"SetPrcmThumbnailTask.getBitmap: return null, retry: ", Integer.toString(this.retry)});
                        this.retry--;
                        this.retryInterval=this.retryInterval*2;
                        throw new Channel.RetryTaskDelayedSignal(this.retryInterval);
                    }else{
                        throw new PrcmThumbnail.PrcmThumbnailReadException();
                    }
                }else{
                    // Locks the bitmap so it cannot be checked and handed to the listener while
                    // being recycled; a recycled bitmap skips the listener but is still returned.
                    synchronized(image){
                        if( !image.isRecycled() ){
                            image = PrcmImageView.this.listener.onBeforeSetImage(PrcmImageView.this, prcmThumbnail, image);
                        }else{
                            // リサイクルされた後だった
                        }
                    }
                }
                return image;
            }catch(OutOfMemoryError e){
                Log.printStackTrace(e);
                Log.d(new String[]{"SetPrcmThumbnailTask.getBitmap: OutOfMemory occured, retry: ", Integer.toString(this.retry)});
                if( this.retry>0 ){
                    this.retry--;
                    this.retryInterval=this.retryInterval*2;
                    throw new Channel.RetryTaskDelayedSignal(this.retryInterval);
                }else{
                    throw e;
                }
            }
        }
        @Override
        public void onFinish(Bitmap result) {
            image = result;
            postImageTaskQueue.add(this);
        }
        /**
         * The URL check drops results for a thumbnail that was replaced after this task was
         * queued. A null result shows the delete icon, and only a real bitmap triggers onComplete.
         */
        public void onFinishReal(){
            PrcmImageView.this.isLoading = false;
            if( PrcmImageView.this.prcmThumbnail!=null && prcmThumbnail.getUrl().equals(PrcmImageView.this.prcmThumbnail.getUrl()) ){
                if( image==null ){
                    hideProgressBar();
                    PrcmImageView.this.imageView.setImageResource(android.R.drawable.ic_delete);
                }else{
                    hideProgressBar();
                    PrcmImageView.this.imageView.setImageDrawable(new ReloadableBitmapDrawable(PrcmImageView.this.getResources(), image));
                    PrcmImageView.this.listener.onComplete(PrcmImageView.this, prcmThumbnail);
                }
            }else{
                // 読み込み指示の後に別のサムネイルに差し替えられている場合
            }
        }
        @Override
        public void onError(Exception e) {
            super.onError(e);
            PrcmImageView.this.handler.post(new Runnable(){
                @Override
                public void run() {
                    PrcmImageView.this.isLoading = false;
                    hideProgressBar();
                    listener.onError(PrcmImageView.this, prcmThumbnail, e);
                }
            });
        }

        @Override
        public String getKey() {
            return prcmThumbnail.getUrl();
        }
    };

    /**
     * Shows an empty placeholder that reports the thumbnail's width and height as its intrinsic
     * size until the bitmap arrives. It requires a bound thumbnail.
     */
    protected void showDummyDrawable(){
        setImageDrawable(new DummyDrawable(prcmThumbnail.getWidth(), prcmThumbnail.getHeight()));
    }

    /**
     * Remembers the picture, loads with default decode options, then sets up the like overlay. An
     * ApiResultReducedException from the thumbnail lookup skips initLikeFlag.
     */
    public final void setImagePrcmThumbnail(PictureDetailResult pic,
                                      PictureDetailResult.Thumbnails.SIZE size) throws ApiResultReducedException {
        pictureDetailResult = pic;
        setImagePrcmThumbnail(pic, size, null);
        initLikeFlag(pictureDetailResult);
    }
    protected PictureDetailResult pictureDetailResult;


    /**
     * Acts only when the like button is enabled, its view exists and pic is non-null. If the flags
     * cannot be read, the error is logged, the like state is left unchanged and the click listener
     * is still installed. Each call replaces the click listener, which passes this view and pic to
     * the registered callback.
     */
    public void initLikeFlag(PictureDetailResult pic){
        if(haveLikeButton && likeView!=null && pic!=null){
            try {
                setUpLikeStatus(pic.getFlags().isLiked);
                setLiked( pic.getFlags().isLiked );
            }catch(ApiResultReducedException e){
                Log.printStackTrace(e);
            }
            final PrcmImageView view = this;
            likeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickLikeButtonListener!=null)
                        onClickLikeButtonListener.onClickLikeButton(view, pic);
                }
            });
        }
    }
    public void setImagePrcmThumbnail(PictureDetailResult pic,
            PictureDetailResult.Thumbnails.SIZE size,
            BitmapFactory.Options options) throws ApiResultReducedException {
        PrcmThumbnail thumbnail;
        // Any size other than the three named sizes maps to the original thumbnail; a null size
        // throws NullPointerException at the switch.
        switch(size){
        case LARGE:
            thumbnail = pic.getThumbnails().large;
            break;
        case MIDDLE:
            thumbnail = pic.getThumbnails().middle;
            break;
        case SMALL:
            thumbnail = pic.getThumbnails().small;
            break;
        default:
            thumbnail = pic.getThumbnails().original;
            break;
        }
        this.setImagePrcmThumbnail(thumbnail, options);
    }

    public final void setImagePrcmThumbnail(PrcmThumbnail prcmThumbnail){
        this.setImagePrcmThumbnail(prcmThumbnail, null);
    }
    public void setImagePrcmThumbnail(PrcmThumbnail prcmThumbnail, BitmapFactory.Options options){
        // Rebinding the same URL is a no-op, so an in-flight or finished load is not restarted.
        // Binding null, or binding when nothing is bound, always proceeds. The bound thumbnail's
        // getUrl must not return null.
        if(this.prcmThumbnail==null || prcmThumbnail==null || !this.prcmThumbnail.getUrl().equals(prcmThumbnail.getUrl()) ){
            this.prcmThumbnail = prcmThumbnail;
            if( this.imageLoadTask!=null ){
                Channel.getPrcmImageViewChannel().removeQueue(this.imageLoadTask);
                this.imageLoadTask.cancel();
                this.imageLoadTask = null;
            }

            // Unbinding hides the spinner and clears the image.
            if( this.prcmThumbnail==null ){
                this.hideProgressBar();
                this.imageView.setImageBitmap(null);
                this.imageView.setImageDrawable(null);
                return;
            }
            // If the cached bitmap is missing or recycled, the method falls through to a normal
            // background load.
            if( this.prcmThumbnail.isCached() ){
                if( this.setImagePrcmThumbnailFromCache() ){
                    return;
                }
            }

            // The spinner and a sized placeholder appear at once, before onStart, and the spinner
            // stays up until onFinishReal or onError.
            this.isLoading = true;
            this.showProgressBar(0);
            this.showDummyDrawable();
            listener.onStart(this, prcmThumbnail);
            if( this.imageLoadTask!=null ){
                Channel.getPrcmImageViewChannel().removeQueue(this.imageLoadTask);
                this.imageLoadTask.cancel();
            }
            this.imageLoadTask = new SetPrcmThumbnailTask(this.prcmThumbnail, options);
            Channel.getPrcmImageViewChannel().putRequest(this.imageLoadTask, Channel.Priority.LOW);
        }
    }

    /**
     * Returns true only when a cached, unrecycled bitmap was shown. In that case, onComplete is
     * posted rather than called, so it runs after setImagePrcmThumbnail returns.
     */
    protected boolean setImagePrcmThumbnailFromCache() throws OutOfMemoryError{
        Bitmap cache = prcmThumbnail.getCachedBitmap();
        if( cache!=null ){
            synchronized(cache){
                if( !cache.isRecycled() ){
                    hideProgressBar(1);
                    imageView.setImageDrawable(new ReloadableBitmapDrawable(getResources(), cache));
                    isLoading = false;

                    handler.post(imageLoadCompleteRunnable);
                    return true;
                }
            }
        }
        return false;
    }
    protected void setImageDrawable(Drawable drawable){
        this.imageView.setImageDrawable(drawable);
    }

    /**
     * Returns null when the current drawable is not a BitmapDrawable, such as the DummyDrawable
     * placeholder.
     */
    public Bitmap getBitmap(){
        Drawable drawable = this.imageView.getDrawable();
        if( drawable instanceof BitmapDrawable ){
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return null;
    }


    // ダミー描画用のドローアブル
    static final class DummyDrawable extends Drawable{
        /**
         * Draws nothing; it only reports an intrinsic size so the image view can measure as if the
         * real bitmap were present.
         */
        int intrinsicWidth;
        int intrinsicHeight;
        public int getIntrinsicWidth() {return intrinsicWidth;}
        public int getIntrinsicHeight() {return intrinsicHeight;}
        public DummyDrawable(int intrinsicWidth, int intrinsicHeight){
            this.intrinsicWidth = intrinsicWidth;
            this.intrinsicHeight = intrinsicHeight;
        }
        @Override
        public void draw(Canvas canvas) {
        }
        @Override
        public void setAlpha(int alpha) {
        }
        @Override
        public void setColorFilter(ColorFilter cf) {
        }
        @Override
        public int getOpacity() {
            // UNKNOWN leaves the opacity undeclared, so nothing behind it is treated as covered.
            return PixelFormat.UNKNOWN;
        }

    }

    private interface ImageViewDelegateInterface {
        void setAdjustViewBounds(boolean adjustViewBounds);

        void setScaleType(ImageView.ScaleType scaleType);
    }
}
