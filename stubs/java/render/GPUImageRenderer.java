// Stand-in for GPUImage's OpenGL renderer (jp.co.cyberagent.android.gpuimage.GPUImageRenderer, whose draw queue is
// not public): OpenGL does not run under Robolectric, so this renderer only holds the image and the filter that the
// queued tasks set; imaging.GPUImage applies the filter on the CPU.
package render;

import android.graphics.Bitmap;

import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageRenderer {
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    public Bitmap image;
    public GPUImageFilter filter;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /** Runs the queued tasks, as a frame draw would. */
    public void draw() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Drops the source image. */
    public void deleteImage() {
        image = null;
    }
}
