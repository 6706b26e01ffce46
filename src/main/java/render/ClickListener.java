/*
 * Receives raw clicks on a view with touch details, and click actions carrying a render result.
 */
package render;

import android.view.View;

import event.TouchInfo;

public interface ClickListener {

    void onClick(View view, int action, TouchInfo info);

    void onClickAction(RenderResult renderResult);
}
