/*
 * Hosts one fragment as the activity's whole content. setContentView(Fragment) replaces the layout
 * with a new FrameLayout that carries getMainContentId(), then adds the fragment into that frame
 * under a fixed tag.
 */
package jp.lanmezo.android.prcm.activity.basic;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.widget.FrameLayout;

public abstract class PrcmActivityFragmentFrameMainV2 extends PrcmActivityFrameMainV2 {

    /**
     * The fragment is added under this tag, so it can be looked up through the fragment manager.
     */
    private static final String MAIN_CONTENT_FRAGMENT_TAG = "main_content_fragment";

    /**
     * Fragmentをセットします
     */
    public void setContentView(Fragment fragment) {
        FrameLayout newContent = new FrameLayout(this);
        // This id must equal the container id passed to add below, or the fragment has no
        // container to attach to.
        newContent.setId(getMainContentId());
        setContentView(newContent);

        final FragmentTransaction sft = getSupportFragmentManager().beginTransaction();
        sft.add(getMainContentId(), fragment, MAIN_CONTENT_FRAGMENT_TAG);
        // This commit does not throw if state was already saved, but the add may then be lost when
        // the activity is restored.
        sft.commitAllowingStateLoss();
    }

}
