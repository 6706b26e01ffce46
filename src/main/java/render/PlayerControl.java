/*
 * Callbacks for playback and render progress. In the renderers shown, startRender receives the
 * render type, startNativeRender marks a native render and seekTo receives the render end code.
 */
package render;

public interface PlayerControl {

    void stop();

    void reset();

    void play();

    void resume();

    void complete();

    void pause();

    void reportCode(int code);

    void setVolume(int code);

    void onBuffering(int code);

    void setSpeed(int code);

    void startRender(int code);

    void onStateChanged(int code);

    void seekTo(int position);

    void setMuted(boolean flag);

    void finish();

    void startNativeRender();

    void updateProgress(int first, int second, boolean flag);
}
