/*
 * Shows a single non-cancelable rooted-device warning and reports the user's choice only as a
 * RootDetectionEvent on the default EventBus: true to continue, false to exit. Whatever subscribes
 * decides what follows.
 */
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
import me.welretor.events.RootDetectionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * This class creates a dialog warning the user that the device looks rooted.
 */
public class DeviceWarningDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        // The tag lookup finds a copy already added or restored after recreation, so repeated
        // calls don't stack dialogs.
        Fragment dialog = manager.findFragmentByTag("DeviceWarningDialogFragment");
        if (dialog == null) {
            new DeviceWarningDialog().show(manager, "DeviceWarningDialogFragment");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable; the answer travels to the activity as a RootDetectionEvent.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.device_warning_title)
                .setMessage(R.string.device_warning_message)
                .setPositiveButton(R.string.device_warning_continue, this::onContinueClicked)
                .setNegativeButton(R.string.device_warning_exit, this::onExitClicked)
                .setCancelable(false)
                .create();
    }

    private void onContinueClicked(DialogInterface dialog, int which) {
        // Dismissing first queues the dialog's removal ahead of whatever subscribers do in
        // response.
        dismiss();
        EventBus.getDefault().post(new RootDetectionEvent(true));
    }

    private void onExitClicked(DialogInterface dialog, int which) {
        // Exit only posts the event; closing anything is up to the subscriber.
        dismiss();
        EventBus.getDefault().post(new RootDetectionEvent(false));
    }

}
