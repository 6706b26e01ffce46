// Stand-in for GPUImage's internal "set the filter" draw task: hands the filter to the GPUImageRenderer
// stand-in (no shader is compiled under Robolectric).
package tasks;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import render.GPUImageRenderer;

public class SetFilterRunnable implements Runnable {
    private final GPUImageRenderer renderer;
    private final GPUImageFilter filter;

    public SetFilterRunnable(GPUImageRenderer renderer, GPUImageFilter filter, int mode) {
        this.renderer = renderer;
        this.filter = filter;
    }

    @Override
    public void run() {
        renderer.setFilter(filter);
    }
}
