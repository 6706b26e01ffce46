/*
 * A mutable holder whose public fields are filled in and then copied into a RenderConfig by that
 * class's constructor.
 */
package render;

import java.util.Map;

import org.json.JSONObject;

public final class RenderConfigBuilder {
    public boolean enabled;
    public String html;
    public String name;
    public PlayerControl renderer;
    public long startTime;
    public String url;
    public int width;
    public String height;
    public int timeout;
    public JSONObject json;
    public int mode;
    public Map extras;
    public boolean flag;
}
