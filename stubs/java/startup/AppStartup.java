// Glue for the renamed start-up call of ImageDecorationApplication (startup.AppStartup): starts the Fresco image
// pipeline (served library) with the configuration AppComponent built.
package startup;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public final class AppStartup {
    private AppStartup() {
    }

    public static void start(Context context, ImagePipelineConfig configuration) {
        Fresco.initialize(context, configuration);
    }
}
