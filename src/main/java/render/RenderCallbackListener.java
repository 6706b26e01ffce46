/*
 * Receives the rendered view with its result, or an error code when rendering fails.
 */
package render;

public interface RenderCallbackListener {

    void onResult(final ExpressView expressView, final RenderResult renderResult);

    void onError(final int code);
}
