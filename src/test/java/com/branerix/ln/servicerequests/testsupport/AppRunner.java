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
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Test and host helper: plays Android's part for the app under Robolectric. It starts the app
 * from its launcher, starts each screen the app starts, finishes those that finish, hands their
 * results back to the screen below, and idles the main looper meanwhile (network calls run on
 * real threads).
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

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();

    /** Starts the app as the launcher does. */
    public Activity launch() {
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
            start(next.intent, next.requestCode >= 0);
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

    /** Steps until the condition gives a value other than null or false; fails after 20 s. */
    public <T> T until(String what, Supplier<T> condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            step();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what + " on " + top());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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
