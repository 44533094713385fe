/*
 * Walks the splash screen's startup from launch through its branches: low disk space, export of
 * notes from a legacy database before the upgrade, the device warning on a rooted build, the Play
 * services check, and missing encryption. Each test sets up files, prefs or build tags before
 * launch(), then answers dialog fragments by tag with click(), so the order of clicks follows the
 * order in which startup shows them. assertUpgraded() is the common end of the upgrade branches,
 * and with the device offline that end is the config-failure dialog.
 */
package me.welretor.ui.splashscreen;

import static me.welretor.TestHost.app;
import static me.welretor.TestHost.click;
import static me.welretor.TestHost.dialog;
import static me.welretor.TestHost.launch;
import static me.welretor.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import me.welretor.TestHost;
import me.welretor.UserPrefs;
import me.welretor.bainretailbankciosummit.R;
import me.welretor.ui.EncryptionUtils;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * Startup from the launcher through each branch. The device is offline, so the config step ends in
 * ConfigDownloadFailedDialog unless the config was downloaded before.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static final String CONFIG_FAILED = "ConfigDownloadFailedDialogFragment";
    private static final String EXPORT = "ExportSessionNotesDialogFragment";
    private static final String PROGRESS = "ExportingSessionNotesDialogFragment";

    @Before
    public void setUp() {
        // Four GiB of free disk passes the disk check, and being offline means no config download
        // can succeed.
        TestHost.setFreeDisk(1L << 32);
        TestHost.setOnline(false);
    }

    /**
     * Creates the legacy database with one two-column table and inserts the varargs as session and
     * text pairs, so they must come in even numbers. No varargs leaves the table empty.
     */
    private static File legacyDatabase(String table, String... sessionsAndTexts) {
        File file = app().getDatabasePath("DDSquidDatabase.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE " + table + " (session TEXT, text TEXT)");
            for (int i = 0; i < sessionsAndTexts.length; i += 2) {
                db.execSQL("INSERT INTO " + table + " VALUES (?, ?)", new Object[] {sessionsAndTexts[i], sessionsAndTexts[i + 1]});
            }
        }
        return file;
    }

    /** The upgrade ran: the legacy file is gone, the current database is set up, the config step followed. */
    private static void assertUpgraded(SplashScreenActivity splash) {
        dialog(splash, CONFIG_FAILED);
        assertFalse(app().getDatabasePath("DDSquidDatabase.db").exists());
        assertTrue(Arrays.asList(app().databaseList()).contains("BainSummit.db"));
    }

    @Test
    public void launcherStartShowsSplashAndUpgradesAtOnceWithoutLegacyDatabase() {
        SplashScreenActivity splash = launch();
        // The spinner is hidden when startup begins.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.spinner).getVisibility());

        assertUpgraded(splash);
        // With no legacy database, no export or security dialog is added, and the config-failure
        // dialog is the only fragment.
        assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void lowDiskSpaceShowsDialogAndDismissFinishes() {
        // With one MiB of free disk, startup stops at the low-disk dialog.
        TestHost.setFreeDisk(1L << 20);
        SplashScreenActivity splash = launch();

        click(splash, "LowDiskSpaceDialog", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exportWritesEveryNoteToThePickedFileThenUpgrades() throws Exception {
        legacyDatabase("SessionNote", "Keynote", "Open banking next", "Panel", "Ask about core systems");
        SplashScreenActivity splash = launch();

        click(splash, EXPORT, DialogInterface.BUTTON_POSITIVE);
        // Agreeing to export opens the system file picker through ACTION_CREATE_DOCUMENT.
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());

        File file = new File(app().getCacheDir(), "notes.txt");
        // The picked file URI is sent back as the picker's result.
        shadowOf(splash).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The progress dialog is added in a fragment transaction, and running pending transactions
        // lets findFragmentByTag see it.
        splash.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(PROGRESS));

        assertUpgraded(splash);
        String text = Files.readString(file.toPath());
        for (String expected : new String[] {"Keynote", "Open banking next", "Panel", "Ask about core systems"}) {
            assertTrue(text, text.contains(expected));
        }
        // The progress dialog is gone once the export has ended.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag(PROGRESS));
    }

    @Test
    public void cancelledPickerOrFailedWriteBringsExportPromptBack() {
        legacyDatabase("SessionNote", "Keynote", "Open banking next");
        SplashScreenActivity splash = launch();

        click(splash, EXPORT, DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled picker brings the export prompt back, so it can be accepted a second time.
        click(splash, EXPORT, DialogInterface.BUTTON_POSITIVE);

        // The folders of this path do not exist, so writing the notes fails.
        Uri unwritable = Uri.fromFile(new File(app().getCacheDir(), "missing/folder/notes.txt"));
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(unwritable));
        dialog(splash, EXPORT);
        assertEquals(app().getString(R.string.error_exporting_notes), ShadowToast.getTextOfLatestToast());
        // After the failed write the legacy database is still there, so the upgrade did not run.
        assertTrue(app().getDatabasePath("DDSquidDatabase.db").exists());
    }

    @Test
    public void declinedExportConfirmsThenDeleteUpgradesWithoutExport() {
        legacyDatabase("SessionNote", "Keynote", "Open banking next");
        SplashScreenActivity splash = launch();
        String confirm = "CancelSessionNotesExportConfirmationDialogFragment";

        // Trace: declining export asks for confirmation, and declining that returns to the export
        // prompt. Declining again and then confirming upgrades without export.
        click(splash, EXPORT, DialogInterface.BUTTON_NEGATIVE);
        click(splash, confirm, DialogInterface.BUTTON_NEGATIVE);
        click(splash, EXPORT, DialogInterface.BUTTON_NEGATIVE);
        click(splash, confirm, DialogInterface.BUTTON_POSITIVE);

        assertUpgraded(splash);
        // No picker was ever started.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    @Test
    public void legacyDatabaseWithoutReadableNotesAsksForSecurityUpdateAndSecondStartAsksNothing() {
        // An empty SessionNote table and a database without that table both lead to the
        // security-update dialog. Each pass makes a new legacy file, since the previous pass's
        // upgrade deleted it.
        for (String table : new String[] {"SessionNote", "SomethingElse"}) {
            legacyDatabase(table);
            SplashScreenActivity splash = launch();

            click(splash, "SecurityUpdateDialogFragment", DialogInterface.BUTTON_POSITIVE);
            assertUpgraded(splash);
        }

        // Once upgraded, a start with no legacy file asks nothing and reaches the config step
        // alone.
        SplashScreenActivity again = launch();
        dialog(again, CONFIG_FAILED);
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
    }

    private static SplashScreenActivity launchOnRootedDeviceAfterConfigDownload() {
        // Saving a config marks it downloaded, so the offline start skips the config step. The
        // test-keys build tag is what brings up the device warning here.
        UserPrefs.INSTANCE.saveConfig(app(), "{}");
        ShadowBuild.setTags("test-keys");
        return launch();
    }

    @Test
    public void rootedDeviceIsWarnedThenPlayServicesCheckLeadsToOnboarding() {
        SplashScreenActivity splash = launchOnRootedDeviceAfterConfigDownload();

        click(splash, "DeviceWarningDialogFragment", DialogInterface.BUTTON_POSITIVE);
        // Robolectric has no Play services; the code shows Google's error dialog and goes on when it is cancelled
        dialog(splash, "GooglePlayServicesErrorDialog").cancel();
        // Onboarding starts only after the dialog is cancelled and more queued work runs, so the
        // test waits until the splash finishes.
        runUntil(splash::isFinishing);

        assertEquals(OnBoardingFlowActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningTheDeviceWarningFinishes() {
        SplashScreenActivity splash = launchOnRootedDeviceAfterConfigDownload();

        click(splash, "DeviceWarningDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // Declining ends startup without starting any other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutEncryptionTheDialogShowsAndOkFinishes() throws Exception {
        UserPrefs.INSTANCE.saveConfig(app(), "{}");
        List<Provider> providers = new ArrayList<>();
        try {
            // Removes, one at a time, each provider that serves AES/GCM/NoPadding, until
            // EncryptionUtils reports no encryption.
            while (EncryptionUtils.isAvailable()) {
                providers.add(Cipher.getInstance("AES/GCM/NoPadding").getProvider());
                Security.removeProvider(providers.get(providers.size() - 1).getName());
            }
            SplashScreenActivity splash = launch();
            // The Play services dialog comes first, and cancelling it lets startup reach the
            // encryption check.
            dialog(splash, "GooglePlayServicesErrorDialog").cancel();

            click(splash, "EncryptionNotAvailableDialog", DialogInterface.BUTTON_POSITIVE);
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // The finally block re-adds each removed provider so later tests in the same JVM still
            // have encryption.
            for (Provider provider : providers) {
                Security.addProvider(provider);
            }
        }
    }
}
