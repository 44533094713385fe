/*
 * Tells the user that encryption is not available and offers only an OK button, which finishes the
 * host activity. It cannot be cancelled, so a device without encryption never moves past the
 * splash screen. The tag check in showDialog keeps it to a single instance.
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

/**
 * This class creates a dialog telling the user that the device does not support encryption.
 */
public class EncryptionUnavailableDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag("EncryptionNotAvailableDialog");
        if (dialog == null) {
            new EncryptionUnavailableDialog().show(manager, "EncryptionNotAvailableDialog");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps are blocked. OK is the only way out, and it ends the activity.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.encryption_not_available_msg)
                .setPositiveButton(android.R.string.ok, this::onOkClicked)
                .create();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        // Finishes the host activity, not just the dialog, so startup stops at this point.
        getActivity().finish();
    }

}
