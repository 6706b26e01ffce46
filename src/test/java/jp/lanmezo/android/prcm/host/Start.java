package jp.lanmezo.android.prcm.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: starts the backend stand-in with its sample data, then has Robolectric
 * (the host) create PrcmApplication and the launcher activity, follows what the app starts, and prints
 * what the screen shows. Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=jp.lanmezo.android.prcm.host.Start
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartOnHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
