package jp.lanmezo.android.prcm.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSearchManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part of running the app under Robolectric: the backend stand-in on this machine with the
 * app pointed at it (the prcm.server setting), and Android's part of starting activities: the launcher
 * intent, then every intent the app starts (explicit, or resolved from the manifest's filters), in
 * order, while the main looper and the app's background threads run; the intent flags CLEAR_TOP and
 * NEW_TASK|CLEAR_TASK (standard launch mode); the covered activity paused and stopped, the uncovered one
 * restarted and resumed; a finished activity's result goes to the activity that started it for one when that
 * activity comes back to the front.
 */
public final class Host {
    private static StubServer server;

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The launched activities that are resumed (the one on top, or a finishing one not yet paused). */
    private final java.util.Set<Activity> resumed = java.util.Collections.newSetFromMap(new IdentityHashMap<>());

    /** Each intent the app started for a result, with the activity that started it, until it is launched. */
    private final Map<Intent, Activity> forResult = new IdentityHashMap<>();

    /** Each launched activity that was started for a result: the intent it was started with. */
    private final Map<Activity, Intent> requests = new IdentityHashMap<>();

    /** The activity that started each intent, as Android knows it (Robolectric's list of started intents leaves it out). */
    private final Map<Intent, Activity> startedBy = new IdentityHashMap<>();

    {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().addMonitor(new android.app.Instrumentation.ActivityMonitor() {
            @Override
            public android.app.Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, android.os.Bundle options) {
                if (who instanceof Activity) {
                    startedBy.put(intent, (Activity) who);
                }
                return null;
            }
        });
    }

    /** The results each covered activity gets when it comes back to the front, in the order they came. */
    private final Map<Activity, List<Runnable>> results = new IdentityHashMap<>();

    /** Intents the app sent outside itself (browser, store, system dialogs): the host only records them. */
    public final List<Intent> outside = new ArrayList<>();

    /** The backend stand-in for this JVM, started once; the app's hosts point at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("prcm.server", server.url());
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launchMain() {
        Application app = app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(intent);
    }

    /**
     * Creates, starts and resumes the activity an intent names or resolves to, as Android does: first finishes what
     * the flags clear, pauses the resumed one, and stops it once the new one is resumed.
     */
    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            int flags = intent.getFlags();
            int from = (flags & CLEAR_TASK) == CLEAR_TASK ? 0 : started.size();
            for (int i = started.size() - 1; i >= 0 && from == started.size() && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
                from = type == started.get(i).get().getClass() && open(started.get(i).get()) ? i : from;
            }
            for (ActivityController<? extends Activity> cleared : started.subList(from, started.size())) {
                if (open(cleared.get())) {
                    cleared.get().finish();
                }
            }
            List<ActivityController<? extends Activity>> covered = new ArrayList<>();
            for (ActivityController<? extends Activity> c : started) {
                if (resumed.remove(c.get())) {
                    covered.add(c.pause());
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            resumed.add(controller.get());
            covered.forEach(ActivityController::stop);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final int CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private static boolean open(Activity a) {
        return !a.isFinishing() && !a.isDestroyed();
    }

    /** The newest activity that is not finishing (the one on screen). */
    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (open(started.get(i).get())) {
                return started.get(i).get();
            }
        }
        return null;
    }

    /**
     * Runs the app until the condition holds: idles the main looper, lets background threads work,
     * and starts each activity the app asked for. Fails after the timeout.
     */
    public Activity runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return current();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen: " + describe(current()));
            }
            sleep(20);
        }
    }

    /** Runs the app until nothing new happens for quietMillis (no activity started, looper idle). */
    public Activity settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
        return current();
    }

    /** The newest activity not yet destroyed (finishing or not): the one whose code runs on top. */
    private Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                return started.get(i).get();
            }
        }
        return null;
    }

    /** One turn of the host: returns whether anything ran or was started. */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app());
        // Robolectric hands the started intents back newest first; they are launched in the order the app started them,
        // and what the launched activities start comes after them in the same turn.
        List<Intent> pending = new ArrayList<>();
        while (true) {
            List<Intent> startedNow = new ArrayList<>();
            Intent next;
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                startedNow.add(0, next);
            }
            pending.addAll(startedNow);
            Activity top = top();
            org.robolectric.shadows.ShadowActivity.IntentForResult request;
            while (top != null && (request = shadowOf(top).getNextStartedActivityForResult()) != null) {
                Activity caller = startedBy.remove(request.intent);
                if (request.requestCode >= 0) {
                    forResult.put(request.intent, caller != null ? caller : top);
                }
            }
            if (pending.isEmpty()) {
                break;
            }
            Intent intent = pending.remove(0);
            if (intent.getComponent() != null || intent.getPackage() == null || intent.getPackage().equals(app().getPackageName())) {
                if (intent.getComponent() != null || app().getPackageManager().resolveActivity(intent, 0) != null) {
                    Activity launched = launch(intent);
                    if (forResult.containsKey(intent)) {
                        requests.put(launched, intent);
                    }
                    busy = true;
                    continue;
                }
            }
            outside.add(intent);
        }
        // Android's part of finish(): a finishing activity is paused, the one it uncovers is restarted, gets the results
        // kept for it (a finishing activity's result is kept for the activity that started it for one until that one is
        // uncovered; one that finishes first never gets it) and is resumed, and the finishing one is stopped and destroyed.
        List<ActivityController<? extends Activity>> finishing = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                finishing.add(resumed.remove(controller.get()) ? controller.pause() : controller);
            }
        }
        ActivityController<? extends Activity> uncovered = null;
        for (ActivityController<? extends Activity> controller : started) {
            uncovered = controller.get() == current() && !resumed.contains(controller.get()) ? controller.restart() : uncovered;
        }
        for (ActivityController<? extends Activity> controller : finishing) {
            Activity a = controller.get();
            results.remove(a);
            Intent request = requests.remove(a);
            Activity caller = request == null ? null : forResult.remove(request);
            if (caller != null) {
                int code = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                results.computeIfAbsent(caller, k -> new ArrayList<>()).add(() -> shadowOf(caller).receiveResult(request, code, data));
            }
        }
        if (uncovered != null) {
            List<Runnable> due = results.remove(uncovered.get());
            if (due != null) {
                due.forEach(Runnable::run);
            }
            resumed.add(uncovered.resume().get());
        }
        finishing.forEach(controller -> controller.stop().destroy());
        return busy || !finishing.isEmpty();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the screen shows: the activity's name, then its visible texts and pictures, one per line. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "(no activity)";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                        .append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": (picture)\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private int serviceStarts;

    /**
     * Android's part of starting services: creates each of the app's services the app (or the host, with
     * an explicit intent) asked to start, in order, and hands it its intent (onStartCommand).
     */
    @SuppressWarnings("unchecked")
    public void runServices() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type =
                        (Class<? extends android.app.Service>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildService(type, next).create().startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Android's part of sending a broadcast to the manifest's receivers: a new instance of each receiver whose
     * filter matches (action and data, as the system matches them) gets onReceive on the main thread.
     * (Robolectric's own sendBroadcast drops the filters' data elements, so a package: intent reaches none.)
     */
    public void broadcast(Intent intent) {
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                android.content.BroadcastReceiver receiver =
                        (android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
                receiver.onReceive(app(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Android's part of SearchManager.getSearchableInfo (a shadow that robolectric.properties
     * names): the searchable info that the activity's manifest meta-data android.app.searchable names, parsed
     * from that XML as the system's search service parses it.
     */
    @Implements(SearchManager.class)
    public static class ManifestSearchables extends ShadowSearchManager {
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName name) {
            try {
                ActivityInfo info = app().getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
                XmlPullParser xml = info.loadXmlMetaData(app().getPackageManager(), "android.app.searchable");
                if (xml == null) {
                    return null;
                }
                java.lang.reflect.Method parse = SearchableInfo.class.getDeclaredMethod("getActivityMetaData",
                        Context.class, XmlPullParser.class, ComponentName.class);
                parse.setAccessible(true);
                return (SearchableInfo) parse.invoke(null, app(), xml, name);
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
