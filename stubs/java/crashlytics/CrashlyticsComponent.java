// Stand-in for Firebase Crashlytics' component, renamed crashlytics.CrashlyticsComponent: registered in
// component.ComponentRegistry by AppComponent.initialize; core.controller takes the non-fatal reports.
package crashlytics;

import core.CrashlyticsCore;

public class CrashlyticsComponent {
    public final CrashlyticsCore core = new CrashlyticsCore();
}
