// Stand-in for GPUImage's internal "load the image into the renderer" draw task: hands the bitmap to the
// GPUImageRenderer stand-in (no OpenGL texture under Robolectric).
package loader;

import android.graphics.Bitmap;

import render.GPUImageRenderer;

public class LoadBitmapRunnable implements Runnable {
    private final GPUImageRenderer renderer;
    private final Bitmap bitmap;

    public LoadBitmapRunnable(GPUImageRenderer renderer, Bitmap bitmap, boolean recycle, int mode) {
        this.renderer = renderer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        renderer.setImageBitmap(bitmap);
    }
}
