/*
 * Renders a template through a DynamicRenderController built at construction from the theme
 * receiver, template provider, config and bridge argument. render first reports the render type to
 * the config's PlayerControl, then starts the controller with a DispatchCallback tied to this
 * renderer and the request. Resume and pause do nothing, and release tears down the controller's
 * root view.
 */
package render;

import android.content.Context;

import callback.DispatchCallback;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.component.adexpress.theme.ThemeStatusBroadcastReceiver;

import dynamic.DynamicRenderController;

import layout.ExtendedTemplateProvider;
import layout.TemplateProvider;

public final class DynamicRenderer implements RenderCallback {

    public final Context context;
    public final RenderConfig config;
    public final int renderType;
    public final DynamicRenderController controller;

    public DynamicRenderer(Context context, RenderConfig config,
                           ThemeStatusBroadcastReceiver receiver, boolean renderControl,
                           TemplateProvider templateProvider, TouchListener touchListener,
                           com.bytedance.sdk.openadsdk.core.c.b.a_2 dBridge) {
        this.context = context;
        this.config = config;
        this.controller = new DynamicRenderController(context, receiver,
                renderControl, templateProvider, config, dBridge);
        // The touch listener is set on the controller during construction, so it is in place
        // before any render call.
        this.controller.touchListener = touchListener;
        // Type 3 marks an ExtendedTemplateProvider and type 2 any other provider; this is the
        // value startRender receives.
        this.renderType = templateProvider instanceof ExtendedTemplateProvider ? 3 : 2;
    }

    @Override
    public void render(RenderRequest req) {
        config.renderer.startRender(renderType);
        controller.render(new DispatchCallback(this, req, 9, 0));
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public DynamicRootView getRootView() {
        return controller != null ? (DynamicRootView) controller.rootView : null;
    }

    @Override
    public void release() {
        if (controller != null) {
            DynamicRenderController.release((DynamicRootView) controller.rootView);
        }
    }
}
