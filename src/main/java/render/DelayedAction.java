/*
 * A Runnable whose kind selects one of three deferred jobs. Kind 0 fires a render timeout on a
 * TimeoutRenderer, and kind 1 drives a bottom sheet's settle animation frame by frame. Any other
 * kind uploads a 4x4 matrix to a shader uniform. The target, payload and arg fields are read
 * according to kind, so the creator must pass matching types or the casts in run throw.
 */
package render;

import android.opengl.GLES20;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import gl.ShaderProgram;

import log.Logger;

public final class DelayedAction implements Runnable {

    // kind 0: render timeout, kind 1: bottom sheet settling, otherwise: matrix upload
    public final int kind;
    public final Object target;
    public final int arg;
    public final Object payload;

    public DelayedAction(int arg, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.payload = payload;
    }

    @Override
    public void run() {
        int i;
        TimeoutRenderer timeoutRenderer;
        RenderRequest req;
        switch (this.kind) {
            case 0:
                i = this.arg;
                // Only arg 1 acts, which is the value TimeoutRenderer schedules; any other arg
                // makes the timeout do nothing.
                if (i == 1) {
                    Logger.log("RenderInterceptor", "WebView Render timeout");
                    timeoutRenderer = (TimeoutRenderer) this.target;
                    req = (RenderRequest) this.payload;
                    timeoutRenderer.loader.a(true);
                    timeoutRenderer.finishRender(req, 107);
                }
                return;
            case 1:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                ViewDragHelper viewDragHelper = bottomSheetBehavior.m;
                if (viewDragHelper == null || !viewDragHelper.continueSettling(true)) {
                    bottomSheetBehavior.d(this.arg);
                    return;
                } else {
                    // While the drag helper is still settling, the same runnable is posted again
                    // for the next animation frame on the payload view.
                    ViewCompat.postOnAnimation((View) this.payload, this);
                    return;
                }
            default:
                ShaderProgram program = (ShaderProgram) this.target;
                // The program is set up on first use before its uniform is written; the GL calls
                // need a current context on the running thread.
                if (!program.ready) {
                    program.init();
                    program.activate();
                }
                // Writes one non-transposed matrix, read from the payload array at offset 0, to
                // the uniform location held in arg.
                GLES20.glUniformMatrix4fv(this.arg, 1, false, (float[]) this.payload, 0);
                return;
        }
    }

    public DelayedAction(BottomSheetBehavior behavior, View payload, int arg) {
        this.kind = 1;
        this.target = behavior;
        this.payload = payload;
        this.arg = arg;
    }
}
