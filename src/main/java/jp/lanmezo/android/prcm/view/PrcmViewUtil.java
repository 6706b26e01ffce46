/*
 * Static helpers for image views and backgrounds. One path sizes grid picture views into squares,
 * loads thumbnails through Glide and hides the progress bar when loading ends. Another path loads
 * profile images and shows them as circles. The other helpers build state-list touch backgrounds
 * and expose a View's visibility as an int Property.
 */
package jp.lanmezo.android.prcm.view;

import com.bumptech.glide.request.transition.Transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;

import com.bumptech.glide.request.RequestOptions;

public final class PrcmViewUtil {

    private PrcmViewUtil() {
    }

    /**
     * Makes the view visible and squares it before loading. A missing picture, a missing thumbnail
     * or any other exception leaves it INVISIBLE, which keeps its grid slot.
     */
    public static void loadImageWithResizing(final Context context, PicturesResult pictures, int index, final GridPictureView pictureView) {
        pictureView.setVisibility(View.VISIBLE);

        resizeGridPictureView(pictureView);

        final String url;
        try {
            PictureDetailResult picture =pictures.getAt(index);
            // A null entry is thrown on purpose so that it reaches the same catch that hides the
            // view.
            if (picture == null) throw new Exception();
            url = picture.getThumbnails().middle.getUrl();

            // Using the application context ties the request to the application's lifecycle rather
            // than to an activity's.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .into(new BitmapImageViewTarget(pictureView.getImageView()) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            super.onResourceReady(bitmap, transition);
                        }

                        // The progress bar is hidden on failure here and on success in
                        // setResource, so it never stays on once loading ends.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            pictureView.getProgressBar().setVisibility(View.GONE);
                        }

                        @Override
                        public void setResource(Bitmap resource) {
                            super.setResource(resource);
                            pictureView.getProgressBar().setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            Log.printStackTrace(e);
            pictureView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only a positive width that differs from the height triggers a resize, and both the container
     * and its image view become width × width; for example, 300 by 200 becomes 300 by 300. Zero
     * width, as before layout, or an already square view leaves everything untouched.
     */
    private static <T extends FrameLayout & PictureViewInterface> void resizeGridOrPictureView(T o, int baseWidth, int baseHeight) {
        if (baseWidth > 0  && baseWidth != baseHeight) {
            ViewGroup.LayoutParams p = o.getLayoutParams();
            p.width = baseWidth;
            p.height = baseWidth;
            o.setLayoutParams(p);
            PictureViewInterface obj = o;
            p = obj.getImageView().getLayoutParams();
            p.width = baseWidth;
            p.height = baseWidth;
            obj.getImageView().setLayoutParams(p);
        }
    }

    public static void resizeGridPictureView(GridPictureView o) {
        // This uses the current laid-out size, so calling it before layout gives width 0 and does
        // nothing.
        resizeGridOrPictureView(o, o.getWidth(), o.getHeight());
    }

    public static void resizePictureView(PictureView o, Context context, int columnNum) {
        // For a 1080-pixel display and 3 columns: 1080 / 3 − (9 − 1) = 352. A columnNum of 0
        // throws ArithmeticException.
        int baseWidth = (PrcmDisplay.getWidth(context) / columnNum) - ((columnNum * 3) - 1);
        resizeGridOrPictureView(o, baseWidth, o.getHeight());
    }

    public static RoundedBitmapDrawable roundedBitmap(Context context, Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmap= RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        roundedBitmap.setCircular(true);
        return roundedBitmap;
    }

    /**
     * The placeholder shows while loading and the default user icon shows on error. Only a loaded
     * bitmap passes through setResource, where it is made circular.
     */
    public static void setProfileImage(final Context context, ImageView imageView, String url) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.mypage_user_loading)
                 .error(R.drawable.ic_user_default)
                 )
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void setResource(@Nullable Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmap = roundedBitmap(context, resource);
                        ((ImageView)getView()).setImageDrawable(roundedBitmap);
                    }
                });
    }

    /**
     * Boxing adapter: the final set(Integer) unboxes and forwards to setValue(int), so subclasses
     * implement only the primitive form.
     */
    public static abstract class IntProperty<T> extends Property<T, Integer> {

        public IntProperty(String name) {
            super(Integer.class, name);
        }

        public abstract void setValue(T object, int value);

        @Override
        final public void set(T object, Integer value) {
            setValue(object, value);
        }

    }
    /**
     * Exposes View visibility through the Property API, reading with getVisibility and writing
     * with setVisibility.
     */
    public static final Property<View, Integer> VISIBILITY = new IntProperty<View>("visibility") {
        @Override
        public void setValue(View object, int value) {
            object.setVisibility(value);
        }

        @Override
        public Integer get(View object) {
            return object.getVisibility();
        }
    };

    /**
     * The view's current background becomes the enabled drawable, and the argument becomes the
     * focused, selected and pressed one. An existing StateListDrawable is dropped rather than
     * nested inside the new one, so repeated calls don't stack.
     */
    public static void setTouchSteteBackground(View view, Drawable normalDrawable) {
        Drawable current = view.getBackground();
        if (current instanceof StateListDrawable) {
            current = null;
        }
        setTouchSteteBackground(view, current, normalDrawable);
    }

    public static void setTouchSteteBackgroundColor(View view, int color) {
        setTouchSteteBackground(view, new ColorDrawable(color));
    }

    public static void setTouchSteteBackgroundResource(View view, int res) {
        // This uses the resource id as given; it has no zero check, unlike the two-resource
        // overload.
        setTouchSteteBackground(view, view.getContext().getResources().getDrawable(res));
    }

    public static void setTouchSteteBackgroundResource(View view, int normalDrawableRes, int focusedDrawableRes) {
        // A zero resource id maps to a null drawable for that state.
        setTouchSteteBackground(view,
                normalDrawableRes != 0 ? view.getContext().getResources().getDrawable(normalDrawableRes) : null,
                focusedDrawableRes != 0 ? view.getContext().getResources().getDrawable(focusedDrawableRes) : null);
    }

    /**
     * Focused, selected and pressed all share focusedDrawable, and the new StateListDrawable
     * replaces the view's whole background.
     */
    public static void setTouchSteteBackground(View view, Drawable normalDrawable, Drawable focusedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The first matching entry wins, so the enabled entry comes after the touch states.
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, focusedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, focusedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        view.setBackgroundDrawable(stateListDrawable);
    }
}
