/*
 * Runs the startup checks before the app opens onboarding. The activity observes two things on the
 * view model: a state that picks a dialog, and an export result. The dialog fragments call back
 * into its public methods. Export runs as a chain: ExportNotesDialog, then the document picker,
 * then onActivityResult, then exportSessionNotes, then onExportResult. Success leads to
 * startUpgrade, and failure shows the prompt again. When the state reaches FINISHED, the device
 * warning or Play Services check runs, then the encryption check, then onboarding. Two EventBus
 * events, root-detection acceptance and config retry, also advance or end the flow while the
 * activity is started.
 */
package me.welretor.ui.splashscreen;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import me.welretor.bainretailbankciosummit.R;
import me.welretor.events.RootDetectionEvent;
import me.welretor.ui.EncryptionUtils;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.splashscreen.dialogs.CancelExportConfirmationDialog;
import me.welretor.ui.splashscreen.dialogs.ConfigDownloadFailedDialog;
import me.welretor.ui.splashscreen.dialogs.DeviceWarningDialog;
import me.welretor.ui.splashscreen.dialogs.EncryptionUnavailableDialog;
import me.welretor.ui.splashscreen.dialogs.ExportNotesDialog;
import me.welretor.ui.splashscreen.dialogs.ExportingProgressDialog;
import me.welretor.ui.splashscreen.dialogs.LowDiskSpaceDialog;
import me.welretor.ui.splashscreen.dialogs.SecurityUpdateDialog;
import me.welretor.util.DeviceChecks;
import me.welretor.util.ExportPicker;
import me.welretor.util.dialog.DialogCallback;
import me.welretor.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SplashScreenActivity handles the control flow on startup before other open app activities.
 */
@SuppressLint("Registered")
public class SplashScreenActivity extends AppCompatActivity
        implements DialogInterface.OnCancelListener, Observer<SplashScreenViewModel.SplashState>, DialogCallback {

    /**
     * Comes from ViewModelProviders, so the same instance outlives configuration changes, and the
     * download and export work it drives stays alive with it.
     */
    private SplashScreenViewModel viewModel;

    private View spinner;
    /**
     * True only while a Play Services resolution dialog is on screen. Both onCancel and
     * onPostResume clear it and continue to proceedToApp.
     */
    private boolean awaitingPlayServices = false;
    /**
     * Set once any state other than null or WAITING has been handled. It is saved across
     * recreation so the new instance does not observe again.
     */
    private boolean resultProcessed;

    /**
     * The Handler inside is created during field initialisation and is bound to the looper of the
     * thread that constructs the activity.
     */
    private DelayedSpinner delayedSpinner = new DelayedSpinner();

    private static final String RESULT_PROCESSED_KEY = "SplashScreenStateResultProcessedKey";

    /**
     * Passed to the Play Services error dialog. onActivityResult only acts on request code 1, so
     * results for this code are ignored there.
     */
    private static final int RESOLUTION_REQUEST_CODE = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //only the root of the task goes on; any other instance finishes at once
        if (!isTaskRoot()) {
            // The return is needed: otherwise a duplicate instance would still inflate the layout
            // and subscribe to the view model before finishing.
            finish();
            return;
        }

        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);
        spinner = findViewById(R.id.spinner);

        if (savedInstanceState != null) {
            resultProcessed = savedInstanceState.getBoolean(RESULT_PROCESSED_KEY);
        }

        viewModel = ViewModelProviders.of(this).get(SplashScreenViewModel.class);

        // LiveData delivers its latest value to each new observer. Skipping the subscription after
        // recreation keeps a handled state from being processed again.
        if (!resultProcessed) {
            viewModel.getState().observe(this, this);
            viewModel.getExportResult().observe(this, this::onExportResult);
        }
    }

    private void onExportResult(Boolean isSuccess) {
        // A null result does nothing. Only true or false move the export flow on.
        if (isSuccess == null) return;

        if (isSuccess) {
            onExportSucceeded();
        } else {
            Toast.makeText(this, getString(R.string.error_exporting_notes), Toast.LENGTH_SHORT).show();
            onExportFailed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(RESULT_PROCESSED_KEY, resultProcessed);
    }

    private void openOnboarding() {
        startActivity(new Intent(this, OnBoardingFlowActivity.class));
        finish();

        // Suppresses the transition animation between the splash screen and onboarding.
        overridePendingTransition(0, 0);
    }

    /**
     * The final gate for every startup path. Without encryption the app stops at a dialog whose OK
     * button finishes the activity.
     */
    private void proceedToApp() {
        if (EncryptionUtils.isAvailable()) {
            openOnboarding();
        } else {
            EncryptionUnavailableDialog.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //the GooglePlayServices error dialog was cancelled
        awaitingPlayServices = false;
        proceedToApp();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        //continues the startup flow when returning while a GooglePlayServices error dialog was shown
        if (awaitingPlayServices) {
            awaitingPlayServices = false;
            proceedToApp();
        }
    }

    @Override
    public void onChanged(@Nullable SplashScreenViewModel.SplashState s) {
        handleState(s);
    }

    public void handleState(SplashScreenViewModel.SplashState s) {
        // WAITING leaves any pending spinner schedule in place, so the delay keeps running while
        // nothing new has arrived.
        if (s == null || s == SplashScreenViewModel.SplashState.WAITING) {
            return;
        }

        // Every real state first cancels the pending spinner. A repeated DOWNLOAD_CONFIG cancels
        // and then reschedules, which restarts the full 5-second delay each time.
        delayedSpinner.cancelShow();

        switch (s) {
            case LOW_DISK:
                LowDiskSpaceDialog.showDialog(getSupportFragmentManager());
                break;

            case SAVE_SESSION_NOTES:
                Logger.info("SplashScreenActivity", "Show save session notes prompt");
                showExportPrompt();
                break;

            case SECURITY_UPDATE:
                Logger.info("SplashScreenActivity", "Show security update dialog");
                SecurityUpdateDialog.showDialog(getSupportFragmentManager());
                break;

            case DOWNLOAD_CONFIG_FAILED:
                ConfigDownloadFailedDialog.showDialog(getSupportFragmentManager());
                break;

            case DOWNLOAD_CONFIG:
                delayedSpinner.scheduleShow();
                break;

            case FINISHED:
                // Hides the spinner in case the delayed show already fired during a long download.
                spinner.setVisibility(View.INVISIBLE);

                if (DeviceChecks.needsWarning()) {
                    DeviceWarningDialog.showDialog(getSupportFragmentManager());
                } else {
                    checkPlayServices();
                }
                break;

            default: break;
        }

        // This is also set for DOWNLOAD_CONFIG, so recreation in the middle of a download stops
        // further state updates from being observed.
        resultProcessed = true;
    }

    public void checkPlayServices() {
        //checks whether GooglePlayServices is available on the device
        int playServicesStatus = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        // There are three outcomes. SUCCESS proceeds. A resolvable error whose dialog was shown
        // waits for the user. Every other status still proceeds to the app.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            proceedToApp();
        } else if (handlePlayServicesError(playServicesStatus)) {
            awaitingPlayServices = true;
        } else {
            proceedToApp();
        }
    }

    public void showExportPrompt() {
        ExportNotesDialog.showDialog(getSupportFragmentManager());
    }

    public void showCancelExportPrompt() {
        CancelExportConfirmationDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Returns true only when the library reports that it showed its dialog. This activity is
     * passed as the cancel listener, so cancelling the dialog calls onCancel.
     */
    private boolean handlePlayServicesError(int playServicesError) {
        //if we support fixing this error provide that service
        if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesError)) {
            try {
                // Any exception while showing the dialog counts as not shown, so checkPlayServices
                // carries on without Play Services.
                return GoogleApiAvailability.getInstance()
                        .showErrorDialogFragment(this, playServicesError, RESOLUTION_REQUEST_CODE, this);
            } catch (Exception e) {
                Logger.error("SplashScreenActivity", "Problems showing Play Services dialog");
                return false;
            }
        } else {
            Logger.warn("SplashScreenActivity", "This device is not supported.");
            Toast.makeText(this, getString(R.string.failed_to_find_google_play_services), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
    }

    public void startExportPicker() {
        try {
            // Request code 1 is the one onActivityResult waits for. If the picker cannot be
            // launched, the user is shown the export prompt again instead.
            startActivityForResult(ExportPicker.factory.create(this), 1);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_exporting_notes), Toast.LENGTH_SHORT)
                    .show();
            showExportPrompt();
        }
    }

    public void startUpgrade() {
        viewModel.performUpgrade();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes, including RESOLUTION_REQUEST_CODE, pass through without further
        // handling.
        if (requestCode != 1) return;

        // An export needs both RESULT_OK and a data URI. A cancelled or empty pick goes back to
        // the export prompt.
        if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            ExportingProgressDialog.showDialog(getSupportFragmentManager());
            // The outcome comes back asynchronously through getExportResult and onExportResult,
            // which is what closes the progress dialog.
            viewModel.exportSessionNotes(intent.getData());
        } else {
            onExportFailed();
        }
    }

    private void onExportSucceeded() {
        // dismissDialog does nothing when no progress dialog is found. onExportFailed can
        // therefore run after a picker cancel that never showed one.
        ExportingProgressDialog.dismissDialog(getSupportFragmentManager());
        startUpgrade();
    }

    private void onExportFailed() {
        ExportingProgressDialog.dismissDialog(getSupportFragmentManager());
        showExportPrompt();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits the two subscriber methods
        // below to the time the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives notifications about the root check dialog.
     *
     * @param event event used to pass information about the root checker dialog acceptance
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRootDetectionDialogEvent(RootDetectionEvent event) {
        if (event.isAccepted()) {
            checkPlayServices();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigDataFailureDialogEvent(ConfigDownloadFailedDialog.ConfigDownloadFailedEvent event) {
        if (event.isRetry()) {
            // The retry is posted to the spinner's queue, so it runs on the main thread after the
            // current event dispatch has finished.
            spinner.post(this::retryConfigDownload);
        } else {
            finish();
        }
    }

    private void retryConfigDownload() {
        viewModel.downloadConfig();
    }

    /**
     * Shows the spinner once the config download has taken longer than five seconds.
     */
    private class DelayedSpinner implements Runnable {

        /**
         * Every delayed show and cancel goes through this one Handler, which is what lets
         * cancelShow remove a pending run.
         */
        private Handler handler;

        DelayedSpinner() {
            handler = new Handler();
        }

        @Override
        public void run() {
            spinner.setVisibility(View.VISIBLE);
        }

        void scheduleShow() {
            // The delay is 5000 ms. Posting again without cancelling would queue a second run, but
            // handleState always calls cancelShow first.
            handler.postDelayed(this, 5000);
        }

        void cancelShow() {
            // Removes every pending post of this runnable. It does nothing if the spinner has
            // already been made visible.
            handler.removeCallbacks(this);
        }
    }

}
