/*
 * An abstract activity that puts a subclass-supplied grid fragment into a FrameLayout with id
 * grid_layout and can show an image count in the title bar. onCreate first installs the frame. On
 * a fresh start it builds and adds the fragment, tagged "gridFragment". After recreation it
 * re-reads the restored fragment by that tag instead of adding another. reCreateGridFragment swaps
 * the current fragment for a new one in one transaction. setImageCount creates the count label on
 * first use and reuses it afterwards.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

public abstract class PrcmScrollActivityV2
        extends PrcmActivityFrameMainV2 {

    /**
     * setContentView uses R.id.grid_layout directly while the fragment is added to
     * getGridLayoutId(). The two agree only while this field keeps its initial value.
     */
    private int gridLayoutId = R.id.grid_layout;

    /**
     * This holds the fragment last added, so reCreateGridFragment can remove it before adding the
     * replacement.
     */
    private PicsGridFragment<? extends PicturesListResultV2<? extends PicturesListRequestV2>> gridFragment;

    public int getGridLayoutId() {
        return gridLayoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        // A null bundle means a fresh start; otherwise the fragment manager has already restored
        // the grid fragment.
        if (savedInstanceState == null) {
            reCreateGridFragment();
        } else {
            // The restored fragment is found by the same tag used in reCreateGridFragment, so no
            // second grid is added.
            gridFragment = (PicsGridFragment<? extends PicturesListResultV2<? extends PicturesListRequestV2>>) this.findFragmentByTag("gridFragment");
        }
    }

    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void setContentView() {
        FrameLayout newContent = new FrameLayout(this);
        newContent.setId(R.id.grid_layout);
        setContentView(newContent);
    }

    /**
     * Subclasses supply the fragment. Returning null leaves the frame empty.
     */
    @SuppressWarnings("unchecked")
    protected abstract PicsGridFragment<? extends PicturesListResultV2<? extends PicturesListRequestV2>> onCreateGridFragment();

    final public ViewGroup findGridLayout() {
        return (ViewGroup) _findViewById(gridLayoutId);
    }

    /**
     * The lookup goes through the fragment manager. Right after reCreateGridFragment it can still
     * return null, because commitAllowingStateLoss only schedules the transaction.
     */
    public final PicsGridFragment<?> findGridFragment() {
        return (PicsGridFragment<?>) findFragmentByTag("gridFragment");
    }

    /**
     * Gridを再生成します。
     */
    protected void reCreateGridFragment() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing the old fragment and adding the new one in the same transaction replaces the
        // grid in a single step.
        if (gridFragment != null) {
            ft.remove(gridFragment);
        }
        gridFragment = onCreateGridFragment();
        if (gridFragment != null) {
            ft.add(getGridLayoutId(), gridFragment, "gridFragment");
        }

        // If the commit throws IllegalStateException, the exception is only logged. The field then
        // points to a fragment that was never added.
        try {
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        }
    }

    protected void setImageCount(int imageCount) {
        // The label is found by id, so it is created only on the first call.
        TextView imageCountText = (TextView) _findViewById(R.id.titlebar_image_count_text);

        // Creating the label needs titlebar_text_layout in the current layout, and that layout
        // must be a LinearLayout.
        if (imageCountText == null) {
            float density = PrcmDisplay.getRelativeDensity(this);
            imageCountText = new TextView(this);
            imageCountText.setId(R.id.titlebar_image_count_text);
            imageCountText.setTextColor(getResources().getColor(R.color.v2_background));
            imageCountText.setTypeface(Typeface.SERIF);
            // The size is 14 scaled by density and truncated, e.g. a density of 2.0 gives 28 px.
            imageCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * density));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = (int) (4 * density);

            LinearLayout layout = (LinearLayout) _findViewById(R.id.titlebar_text_layout);

            layout.addView(imageCountText, lp);
        }

        // The count goes through the default-locale number format, e.g. 12345 shows as "(12,345)"
        // under an English locale.
        imageCountText.setText(String.format("(%s)", NumberFormat.getNumberInstance().format(imageCount)));
    }

}
