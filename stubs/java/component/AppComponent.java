// Glue for the renamed SDK start-up that ImageDecorationApplication calls (component.AppComponent), in place of
// the Firebase and Fresco start-up that manifest providers and the app module did. initialize() makes the default
// Firebase app (stand-in com.google.firebase.FirebaseApp) and registers its components in ComponentRegistry: crash reporting
// (crashlytics.CrashlyticsComponent) and remote config (com.google.firebase.remoteconfig.RemoteConfigComponent), and builds
// the image pipeline configuration that getConfiguration() hands to startup.AppStartup (Fresco, served).
package component;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import crashlytics.CrashlyticsComponent;

public class AppComponent {
    private final Context context;
    private ImagePipelineConfig configuration;

    AppComponent(Context context) {
        this.context = context;
    }

    public void initialize() {
        FirebaseApp.initializeApp(context);
        ComponentRegistry registry = ComponentRegistry.getInstance();
        registry.register(CrashlyticsComponent.class, new CrashlyticsComponent());
        RemoteConfigComponent remoteConfig = new RemoteConfigComponent(context);
        registry.register(RemoteConfigComponent.class, remoteConfig);
        // Java memory, transcoder and decoders: the pipeline needs none of Fresco's native libraries.
        configuration = ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }

    public ImagePipelineConfig getConfiguration() {
        return configuration;
    }
}
