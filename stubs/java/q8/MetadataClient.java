// Stand-in for Firebase Remote Config's metadata client (reached as DialogButtonListener.metadataClient and,
// under renamed names, a_2.i with zzb): holds the developer-mode setting.
package q8;

public class MetadataClient {
    private volatile boolean developmentMode;

    public void setDevelopmentMode(boolean developmentMode) {
        this.developmentMode = developmentMode;
    }

    public void zzb(boolean developmentMode) {
        setDevelopmentMode(developmentMode);
    }

    public Info getInfo() {
        return new Info(new ConfigSettings(developmentMode));
    }

    public static class Info {
        private final ConfigSettings configSettings;

        Info(ConfigSettings configSettings) {
            this.configSettings = configSettings;
        }

        public ConfigSettings getConfigSettings() {
            return configSettings;
        }
    }

    /** developmentMode, also under its renamed name a. */
    public static class ConfigSettings {
        public final boolean developmentMode;
        public final boolean a;

        ConfigSettings(boolean developmentMode) {
            this.developmentMode = developmentMode;
            this.a = developmentMode;
        }
    }
}
