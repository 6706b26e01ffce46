/*
 * A render strategy: start a render for a request, and handle resume, pause and release.
 */
package render;

public interface RenderCallback {

    void release();

    void render(RenderRequest renderRequest);

    void onResume();

    void onPause();
}
