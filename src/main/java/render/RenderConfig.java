/*
 * An immutable snapshot of a RenderConfigBuilder's fields, copied one for one at construction.
 * Renderers read it for the PlayerControl to notify and, in TimeoutRenderer, for the timeout.
 */
package render;

import java.util.Map;

import org.json.JSONObject;

public final class RenderConfig {

    public final boolean enabled;
    public final String html;
    public final String name;
    public final PlayerControl renderer;
    public final long startTime;
    public final String url;
    /**
     * TimeoutRenderer uses this as its timeout delay in milliseconds; a negative value ends the
     * render at once with code 107.
     */
    public final int width;
    public final String height;
    public final int timeout;
    public final JSONObject json;
    public final int mode;
    public final Map extras;
    public final boolean flag;

    public RenderConfig(RenderConfigBuilder builder) {
        this.json = builder.json;
        this.name = builder.name;
        this.renderer = builder.renderer;
        this.width = builder.width;
        this.height = builder.height;
        this.url = builder.url;
        this.html = builder.html;
        this.enabled = builder.enabled;
        this.timeout = builder.timeout;
        this.startTime = builder.startTime;
        this.mode = builder.mode;
        this.extras = builder.extras;
        this.flag = builder.flag;
    }
}
