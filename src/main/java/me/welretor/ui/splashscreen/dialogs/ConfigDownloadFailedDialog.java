package me.welretor.ui.splashscreen.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.bainretailbankciosummit.R;

import org.greenrobot.eventbus.EventBus;

/**
 * This class creates a dialog telling the user that the event config could not be downloaded.
 */
public class ConfigDownloadFailedDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        // The tag check keeps the dialog from stacking when failure is reported more than once.
        Fragment dialog = manager.findFragmentByTag("ConfigDownloadFailedDialogFragment");
        if (dialog == null) {
            new ConfigDownloadFailedDialog().show(manager, "ConfigDownloadFailedDialogFragment");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable; the answer travels to the activity as a ConfigDownloadFailedEvent.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.config_download_failed_title)
                .setMessage(R.string.config_download_failed_message)
                .setPositiveButton(R.string.retry, this::onRetryClicked)
                .setNegativeButton(R.string.cancel, this::onCancelClicked)
                .setCancelable(false)
                .create();
    }

    /**
     * Dismissed before the event is posted, so the removal is queued ahead of the activity's retry
     * and a retry that fails again can show this dialog anew.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        dismiss();
        EventBus.getDefault().post(new ConfigDownloadFailedEvent(true));
    }

    /**
     * Cancel posts retry=false, dismissing first as Retry does.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
        EventBus.getDefault().post(new ConfigDownloadFailedEvent(false));
    }

    /**
     * retry is true for Retry and false for Cancel.
     */
    public static class ConfigDownloadFailedEvent {

        private final boolean retry;

        public ConfigDownloadFailedEvent(boolean retry) {
            this.retry = retry;
        }

        public boolean isRetry() {
            return retry;
        }
    }

}
