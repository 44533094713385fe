package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.welretor.bainretailbankciosummit.R;
import me.welretor.ui.splashscreen.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubApiServer;

/**
 * Drives the app in Robolectric: its looper, its dialogs, the device's disk and network, and the
 * stand-in API server.
 */
public final class TestHost {

    private static StubApiServer server;

    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, clock included, until the condition holds; background threads run meanwhile. */
    public static void runUntil(BooleanSupplier condition) {
        // Gives up after 10 seconds of real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Advances Robolectric's clock by 50 ms per pass, so delayed main-thread tasks come
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Real sleep gives Volley's threads time to post their results to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric reports no free space unless told. */
    public static void setFreeDisk(long bytes) {
        // The block count must fit in an int; larger sizes wrap around. The same count is used for
        // total, free and available blocks.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(app().getApplicationInfo().dataDir, blocks, blocks, blocks);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info is what OfflineUtil reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Starts the app as the launcher does. Robolectric makes an Application for each test, while
     * ViewModelProviders keeps the factory of the first one in a static, so that is dropped first.
     */
    public static SplashScreenActivity launch() {
        try {
            // The field is found by name; if it is not there, the launch fails with an
            // AssertionError.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Built from the manifest's launcher entry, as a tap on the app icon would be.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** The dialog of the fragment with this tag, once it shows. */
    public static Dialog dialog(FragmentActivity activity, String tag) {
        runUntil(() -> {
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        });
        // Looked up again because the lambda cannot hand back what it found.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    public static void click(FragmentActivity activity, String tag, int button) {
        ((AlertDialog) dialog(activity, tag)).getButton(button).performClick();
        // Runs the work the click posts, such as the dismissal and any event handling on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in API server at the app's api_base_url, started once for the whole run. */
    public static synchronized StubApiServer server() {
        if (server == null) {
            try {
                // The port must appear in api_base_url so that the app's requests reach this
                // server. The config file path is resolved against the working directory.
                int port = URI.create(app().getString(R.string.api_base_url)).getPort();
                server = new StubApiServer(port, Path.of("stubs", "config.json"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Kept running for the rest of the test run.
            server.start();
        }
        return server;
    }
}
