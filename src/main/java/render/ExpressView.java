/*
 * A rendered view with a type code, a render listener and its Android View.
 */
package render;

import android.view.View;

public interface ExpressView {

    int getType();

    void setListener(RenderListener listener);

    View getView();
}
