/*
 * Renders natively by binding a DispatchFilter, tied to this renderer and the request, to the
 * template view after reporting the start to the config's PlayerControl. Lifecycle calls do
 * nothing.
 */
package render;

import android.content.Context;

import filter.DispatchFilter;

public final class NativeRenderer implements RenderCallback {

    public final Context context;
    public final RenderConfig config;
    public final AbstractRenderer template;

    public NativeRenderer(Context context, RenderConfig config,
                          com.bytedance.sdk.openadsdk.core.nativeexpress.l_2 payload) {
        this.context = context;
        // The payload is held as an AbstractRenderer, and it is what receives the filter.
        this.template = payload;
        this.config = config;
    }

    @Override
    public void release() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void render(RenderRequest renderRequest) {
        config.renderer.startNativeRender();
        template.bindFilter(new DispatchFilter(this, renderRequest, 6, 0));
    }

    @Override
    public void onPause() {
    }
}
