/*
 * Declares one callback that returns a View built from a Context and an existing content View.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.content.Context;
import android.view.View;

public interface GridRecommendUserViewCreator {

    View getRecommendUserView(Context context, View contentView);
}
