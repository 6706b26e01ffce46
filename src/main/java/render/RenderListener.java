/*
 * Receives the rendered view with its result, or just an error code.
 */
package render;

import android.view.View;

public interface RenderListener {

    void onRenderView(View view, RenderResult result);

    void onRenderResult(int errorCode);
}
