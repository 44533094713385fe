/*
 * Announces a security update with a single button. That button calls the host's startUpgrade,
 * which asks the view model to perform the upgrade. The dialog cannot be cancelled, so the only
 * way past it is to start the update. The host has to be SplashScreenActivity.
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
import me.welretor.ui.splashscreen.SplashScreenActivity;

/**
 * This class creates a dialog about a security update; its action starts the update.
 */
public class SecurityUpdateDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        // The lookup by tag keeps a second copy from being shown while one is already attached.
        Fragment dialog = manager.findFragmentByTag("SecurityUpdateDialogFragment");
        if (dialog == null) {
            new SecurityUpdateDialog().show(manager, "SecurityUpdateDialogFragment");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is no negative button and cancelling is disabled, so updating is the only choice
        // offered.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.security_update_dialog_title)
                .setMessage(R.string.security_update_dialog_message)
                .setPositiveButton(R.string.security_update_dialog_action_yes, this::onUpdateClicked)
                .setCancelable(false)
                .create();
    }

    /**
     * The upgrade is started before the dialog is dismissed. The cast fails under any host other
     * than SplashScreenActivity.
     */
    private void onUpdateClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).startUpgrade();
        dismiss();
    }

}
