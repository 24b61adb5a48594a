package com.fenvano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Spinner;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvano.activities.MainActivity;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/** Starts the app as Android does and drives it against the backend stand-in (.ci/run starts it). */
public final class TestApp {
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret123";

    private TestApp() {
    }

    /** Reloads the stand-in's seed and sets its settings, e.g. {"minimumVersion":54}. */
    public static void backend(String path, String json) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://api-proxy.example:2096/_standin/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) throw new IllegalStateException("stand-in answered " + c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in not reachable: start it with stubs/backend/run.sh", e);
        }
    }

    public static void resetBackend() {
        reopenButterKnifeClicks();
        backend("reset", "{}");
        backend("config", "{\"minimumVersion\":50,\"tokenSeconds\":3600}");
    }

    /**
     * ButterKnife takes one click per main-loop turn and re-opens from a posted runnable; a test that ends right after
     * a click drops that runnable with its looper, which would leave every later click of the sandbox ignored.
     */
    private static void reopenButterKnifeClicks() {
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher activity of the manifest, created and resumed as the launcher starts it. */
    @SuppressWarnings("unchecked")
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the last activity started from the given one (a fresh task start or a plain start). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Signs in through the app's own manager, as the login screen does, and saves the consent. */
    public static void signIn(String email, String password) {
        Helper.saveBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_POLICY", true);
        AtomicReference<String> result = new AtomicReference<>();
        DeepHowApplication.getCommunicationsManager().loginWithCredentials(email, password, new com.fenvano.listeners.network.NetworkCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailed(String error) {
                result.set(error);
            }
        });
        waitUntil("sign-in", () -> result.get() != null);
        if (!"ok".equals(result.get())) throw new AssertionError("sign-in failed: " + result.get());
    }

    /** From a signed-in start: the splash routes to the main screen, which is returned. */
    public static MainActivity startSignedIn() {
        signIn(EMAIL, PASSWORD);
        return fromSplash();
    }

    /** A new start of the app: the splash routes a signed-in user to the main screen. */
    public static MainActivity fromSplash() {
        Activity splash = launch();
        waitUntil("splash routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash, MainActivity.class);
    }

    /** The current ID token, as the app's manager hands it out (refreshed when expired). */
    public static String idToken() {
        AtomicReference<String> token = new AtomicReference<>();
        DeepHowApplication.getCommunicationsManager().getUserToken(new com.fenvano.listeners.network.StringNetworkCallback() {
            @Override
            public void onSuccess(String result) {
                token.set(result);
            }

            @Override
            public void onFailed(String error) {
                token.set("failed: " + error);
            }
        });
        waitUntil("id token", () -> token.get() != null);
        return token.get();
    }

    public static Fragment fragmentIn(FragmentActivity a, int containerId) {
        return a.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The item view at an adapter position, scrolled into place and laid out. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The workflows tab's cards once they have settled: laid out, and the workspaces (asked for after them) loaded. */
    public static RecyclerView workflowCards(MainActivity main) {
        waitUntil("the workflows tab", () -> main.findViewById(R.id.videos) != null);
        RecyclerView cards = main.findViewById(R.id.videos);
        Spinner workspaces = main.findViewById(R.id.workspaces_spinner);
        waitUntil("the workflow cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0 && workspaces.getAdapter().getCount() > 0
                && cards.getChildCount() > 0 && !cards.hasPendingAdapterUpdates() && !cards.isLayoutRequested());
        return cards;
    }

    /**
     * Takes a screen through the rest of its lifecycle. A player left running keeps posting to the main looper of the
     * sandbox's next tests, whose clock starts again, and ExoPlayer's analytics reject time going backwards.
     */
    public static void close(ActivityController<?> screen) {
        Lifecycle.State state = ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) screen.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED)) screen.stop();
        if (state.isAtLeast(Lifecycle.State.CREATED)) screen.destroy();
    }

    /**
     * Detaches every window the test left open. Screens outlive their test in the sandbox, and network answers that
     * arrive after it (on the main looper, as on Android) would lay them out while Robolectric makes the next test's
     * application.
     */
    public static void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> views = ReflectionHelpers.getField(windows, "mViews");
        for (View view : new ArrayList<>(views)) windows.removeView(view, true);
    }

    /** Runs the main looper while the given time passes, as answers of the network arrive. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
