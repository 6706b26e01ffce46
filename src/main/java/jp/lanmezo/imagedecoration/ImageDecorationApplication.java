/*
 * Application subclass that stores itself in a static field when it is constructed. In onCreate it
 * builds the app component, initializes it, and then starts startup work with that component's
 * configuration.
 */
package jp.lanmezo.imagedecoration;

import androidx.multidex.MultiDexApplication;

import startup.AppStartup;

import component.AppComponent;
import component.AppComponentFactory;

public class ImageDecorationApplication extends MultiDexApplication {

    private static ImageDecorationApplication instance;

    public ImageDecorationApplication() {
        instance = this;
    }

    /**
     * Returns null until the framework constructs this class, because the field is only set in the
     * constructor.
     */
    public static ImageDecorationApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppComponent component = AppComponentFactory.create(this);
        component.initialize();
        AppStartup.start(this, component.getConfiguration());
    }
}
