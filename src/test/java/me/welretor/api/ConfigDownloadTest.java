/*
 * Drives the splash screen's config download against the server that TestHost.server() sets up.
 * The tests check what a successful download stores, that a later start skips the download, how a
 * failed download can be retried or cancelled, and when the onboarding screen shows the CCPA link.
 * Each startup test waits for a dialog fragment tag to learn how far startup got: FINISHED means
 * the config step passed, and FAILED means the download failed.
 */
package me.welretor.api;

import static me.welretor.TestHost.app;
import static me.welretor.TestHost.click;
import static me.welretor.TestHost.dialog;
import static me.welretor.TestHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import java.time.Duration;

import me.welretor.TestHost;
import me.welretor.UserPrefs;
import me.welretor.bainretailbankciosummit.R;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.splashscreen.SplashScreenActivity;
import me.welretor.ui.splashscreen.SplashScreenViewModel;
import me.welretor.util.ccpa.CcpaPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The config download at startup, against the stand-in API server, and the CCPA link it sets up.
 * Robolectric has no Play services, so a finished startup shows Google's error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

    private static final String FINISHED = "GooglePlayServicesErrorDialog";
    private static final String FAILED = "ConfigDownloadFailedDialogFragment";

    @Before
    public void setUp() {
        // Four GiB (2^32 bytes) of free disk keeps startup past its low-disk check.
        // TestHost.server() runs before any launch so the download has a server to reach.
        TestHost.setFreeDisk(1L << 32);
        TestHost.server();
    }

    @Test
    public void downloadStoresConfigAndCcpaValuesAndNextStartSkipsIt() {
        dialog(launch(), FINISHED);
        assertTrue(UserPrefs.INSTANCE.isConfigDownloaded(app()));
        assertEquals(new CcpaPreferences.CCPAData(true, "Do Not Sell or Share My Personal Information",
                "https://www.example.com/privacy/ccpa"), CcpaPreferences.Companion.getCcpaData(app()));

        // Offline, a second start can only reach FINISHED because the stored config lets it skip
        // the download.
        TestHost.setOnline(false);
        SplashScreenActivity again = launch();
        dialog(again, FINISHED);

        View spinner = again.findViewById(R.id.spinner);
        // Forcing the download state again shows the spinner only after a delay. It is still
        // hidden at 4.9 s and visible by 5.1 s, so the delay lies between the two.
        again.handleState(SplashScreenViewModel.SplashState.DOWNLOAD_CONFIG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void offlineStartFailsAndRetryDownloadsOnceOnline() {
        TestHost.setOnline(false);
        SplashScreenActivity splash = launch();

        // The first retry is still offline, so it fails and shows the same dialog again, which is
        // why the second click finds it.
        click(splash, FAILED, DialogInterface.BUTTON_POSITIVE);
        TestHost.setOnline(true);
        click(splash, FAILED, DialogInterface.BUTTON_POSITIVE);

        dialog(splash, FINISHED);
        assertTrue(UserPrefs.INSTANCE.isConfigDownloaded(app()));
    }

    @Test
    public void cancelAfterFailedDownloadFinishes() {
        TestHost.setOnline(false);
        SplashScreenActivity splash = launch();

        click(splash, FAILED, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void ccpaLinkShowsOnlyForCompleteValuesAndOpensCustomTab() {
        // Each row keeps the link hidden for one reason: the flag is off, the title is blank,
        // there is no URL, or the URL has no scheme.
        Object[][] hidden = {
                {false, "Privacy choices", "https://www.example.com/ccpa"},
                {true, " ", "https://www.example.com/ccpa"},
                {true, "Privacy choices", null},
                {true, "Privacy choices", "privacy"},
        };
        for (Object[] values : hidden) {
            CcpaPreferences.saveCcpaData(app(), (Boolean) values[0], (String) values[1], (String) values[2]);
            assertEquals(View.GONE, ccpaLink().getVisibility());
        }

        CcpaPreferences.saveCcpaData(app(), true, "Privacy choices", "https://www.example.com/ccpa");
        TextView link = ccpaLink();
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("Privacy choices", link.getText().toString());

        link.performClick();
        Intent tab = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.example.com/ccpa"), tab.getData());
        // The link opens through CustomTabsIntent, so the toolbar color travels as an intent extra
        // beside the URL.
        assertEquals(0xFF2F2F2F, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    private static TextView ccpaLink() {
        // Builds a new onboarding activity on each call, so each check reads the values saved just
        // before it.
        return Robolectric.buildActivity(OnBoardingFlowActivity.class).setup().get().findViewById(R.id.ccpa_link);
    }
}
