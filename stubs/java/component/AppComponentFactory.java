// Glue for the renamed SDK start-up that ImageDecorationApplication calls (component.AppComponentFactory): makes
// the application's AppComponent.
package component;

import android.content.Context;

public final class AppComponentFactory {
    private AppComponentFactory() {
    }

    public static AppComponent create(Context context) {
        return new AppComponent(context.getApplicationContext());
    }
}
