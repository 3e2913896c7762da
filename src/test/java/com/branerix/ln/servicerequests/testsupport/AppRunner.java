package com.branerix.ln.servicerequests.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.activities.MainActivity;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test and host helper: plays Android's part for the app under Robolectric. It starts the app
 * from its launcher, starts each screen the app starts, finishes those that finish, hands their
 * results back to the screen below, and idles the main looper meanwhile (network calls run on
 * real threads). Screens of other apps (intents without a component) are kept for the test,
 * which answers them with answer().
 */
public final class AppRunner {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final boolean forResult;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    /** How long a wait lasts before it fails: generous, for slow machines. */
    private static final long TIMEOUT_MS = 60_000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final Deque<Asked> outside = new ArrayDeque<>();

    private record Asked(Activity from, Intent intent) { }

    /**
     * Signs in from the launcher to the server replacement (its QR code's server saved, as after
     * the server setup), answers the consent screen and waits for the home list of the month.
     */
    public MainActivity signIn() throws Exception {
        ServerReplacementProcess.get();
        SettingsUtil.setServerDataInPreferences(app, SettingsUtil.parseJSONServerData(new String(Files.readAllBytes(
                Paths.get("target", "server-replacement-test", "server-qr.json")))));
        launch();
        until(CUIAnalyticsActivity.class);
        click(app.getString(R.string.cui_analytics_continue));
        MainActivity main = until(MainActivity.class);
        until("the home list", () -> !homeList().isEmpty());
        return main;
    }

    /**
     * ProcessLifecycleOwner is a singleton of the test JVM: give it the state of a new process,
     * attached to this test's application, with the application observing it again.
     */
    private void freshProcessLifecycle() throws ReflectiveOperationException {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "startedCounter", 0);
        set(owner, "resumedCounter", 0);
        set(owner, "pauseSent", true);
        set(owner, "stopSent", true);
        set(owner, "registry", new LifecycleRegistry(owner));
        ProcessLifecycleOwner.Companion.init$lifecycle_process_release(app);
        owner.getLifecycle().addObserver((LifecycleObserver) app);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The requests the top screen's home list shows (none while it is hidden). */
    public List<ServiceOrder> homeList() {
        List<ServiceOrder> orders = new ArrayList<>();
        ListView list = top() == null ? null : top().findViewById(R.id.mainActivity_listView_serviceOrdersList);
        if (list == null || list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return orders;
        for (int i = 0; i < list.getAdapter().getCount(); i++) orders.add((ServiceOrder) list.getAdapter().getItem(i));
        return orders;
    }

    /** Starts the app as the launcher does, in a new process. */
    public Activity launch() throws ReflectiveOperationException {
        freshProcessLifecycle();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
        return top();
    }

    /** The screen on top, or null once the app has none. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Idles the main looper, then starts and finishes screens as the app asked; true if any did. */
    public boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) outside.add(new Asked(top(), next.intent));
            else start(next.intent, next.requestCode >= 0);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                finish(i);
                changed = true;
            }
        }
        return changed;
    }

    /** Taps the home list's row of this request. */
    public void open(String orderId) {
        ListView list = top().findViewById(R.id.mainActivity_listView_serviceOrdersList);
        for (int i = 0; i < list.getCount(); i++)
            if (orderId.equals(((ServiceOrder) list.getItemAtPosition(i)).getOrderID())) list.performItemClick(null, i, i);
        step();
    }

    /** Steps until the condition gives a value other than null or false. */
    public <T> T until(String what, Supplier<T> condition) {
        return poll(what + " on " + top(), this::step, condition);
    }

    /** Idles the main looper until the condition holds, for tests without a runner. */
    public static void waitFor(BooleanSupplier condition) {
        poll("the condition", () -> shadowOf(Looper.getMainLooper()).idle(), condition::getAsBoolean);
    }

    private static <T> T poll(String what, Runnable step, Supplier<T> condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            step.run();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next intent the app sent to another app (a picker, the camera, a chooser), once sent. */
    public Intent outside() {
        return until("an intent to another app", outside::peek).intent;
    }

    /** Answers the other app's screen that outside() gave, as that app finishes. */
    public void answer(int resultCode, Intent data) {
        Asked asked = until("an intent to another app", outside::poll);
        shadowOf(asked.from).receiveResult(asked.intent, resultCode, data);
        step();
    }

    /** The top screen once it is of this type. */
    public <A extends Activity> A until(Class<A> type) {
        return type.cast(until(type.getSimpleName(), () -> type.isInstance(top()) ? top() : null));
    }

    /** Clicks the shown view of the top screen with this text. */
    public void click(String text) {
        View view = until("a view \"" + text + "\"", () -> find(top().getWindow().getDecorView(), text));
        view.performClick();
        step();
    }

    /** Clicks the view of the top screen with this id. */
    public void click(int id) {
        top().findViewById(id).performClick();
        step();
    }

    /** The texts shown in this view and its children, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** As the window does, tells the screen's camera surfaces that they were created or destroyed. */
    private static void surfaces(View view, boolean created) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                if (created) callback.surfaceCreated(holder);
                else callback.surfaceDestroyed(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i), created);
        }
    }

    private void start(Intent intent, boolean forResult) {
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent).setup(), intent, forResult);
        stack.add(screen);
        surfaces(screen.controller.get().getWindow().getDecorView(), true);
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void finish(int index) {
        Screen screen = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (!screen.stopped) screen.controller.pause().stop();
        surfaces(screen.controller.get().getWindow().getDecorView(), false);
        screen.controller.destroy();
        if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            if (screen.forResult) {
                ShadowActivity finished = shadowOf(screen.controller.get());
                shadowOf(below.controller.get()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
            }
            below.controller.restart().resume();
            below.stopped = false;
        }
    }
}
