// Stand-in for Firebase Remote Config's metadata client (com.google.firebase.remoteconfig.internal.ConfigMetadataClient,
// reached as FirebaseRemoteConfig.metadataClient): holds the developer-mode setting.
package com.google.firebase.remoteconfig.internal;

public class ConfigMetadataClient {
    /**
     * The setting lives only in memory in this stub, unlike the SDK, which stores it in
     * SharedPreferences.
     */
    private volatile boolean developmentMode;

    public void setDevelopmentMode(boolean developmentMode) {
        this.developmentMode = developmentMode;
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

    public static class ConfigSettings {
        public final boolean developmentMode;

        ConfigSettings(boolean developmentMode) {
            this.developmentMode = developmentMode;
        }
    }
}
