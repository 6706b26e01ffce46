/*
 * Receives touches on a view with an action code and touch details.
 */
package render;

import android.view.View;

import event.TouchInfo;

public interface TouchListener {

    void onTouch(View view, int action, TouchInfo info);
}
