package me.welretor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.ui.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric, as the launcher does, and prints the screen and the
 * first dialog or screen that startup reaches. Not part of the test suite; run it with
 * mvn test -Dtest=LaunchApp (with the stand-in API server up, startup gets past the config download).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        // 2^32 bytes, or 4 GiB, well above the app's 50 MiB minimum, so startup does not stop on
        // disk space.
        TestHost.setFreeDisk(1L << 32);
        SplashScreenActivity splash = TestHost.launch();
        print("Screen " + splash.getLocalClassName(), splash.getWindow().getDecorView());

        // Startup ends in one of two ways here: a dialog appears, or the splash finishes to start
        // the next screen.
        TestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null || splash.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            print("Dialog", dialog.getWindow().getDecorView());
        } else {
            // Reached only when the splash finished without a dialog, so it should have started
            // another activity.
            System.out.println("Next screen: " + shadowOf((Activity) splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
