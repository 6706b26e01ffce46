// Stand-in for Firebase Crashlytics' core (reached as CrashlyticsComponent.core): holds the report controller.
package core;

public class CrashlyticsCore {
    public final ReportController controller = new ReportController();
}
