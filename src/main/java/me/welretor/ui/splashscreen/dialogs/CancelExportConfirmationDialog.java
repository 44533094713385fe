/*
 * Confirms whether the user really wants to skip the session-notes export. Delete calls the host's
 * startUpgrade, which continues without exporting. Cancel calls showExportPrompt and returns to
 * ExportNotesDialog. Back and outside taps cannot close it, so one of the two buttons must be
 * chosen. The host has to be SplashScreenActivity.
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
 * This class creates a dialog to verify the user wants to cancel the save session notes export.
 */
public class CancelExportConfirmationDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        // The tag lookup stops a second copy from being added while one is already attached, for
        // example after recreation.
        Fragment dialog = manager.findFragmentByTag("CancelSessionNotesExportConfirmationDialogFragment");
        if (dialog == null) {
            new CancelExportConfirmationDialog().show(manager, "CancelSessionNotesExportConfirmationDialogFragment");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-cancelable on the fragment blocks back and outside taps. The builder's setCancelable
        // below sets the same thing on the AlertDialog itself.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel_export_session_notes_confirmation_dialog_title)
                .setMessage(R.string.cancel_export_session_notes_confirmation_dialog_message)
                .setPositiveButton(R.string.delete, this::onDeleteClicked)
                .setNegativeButton(R.string.cancel, this::onKeepClicked)
                .setCancelable(false)
                .create();
    }

    /**
     * The export is abandoned and the upgrade starts. The cast fails under any host other than
     * SplashScreenActivity.
     */
    private void onDeleteClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).startUpgrade();
        dismiss();
    }

    private void onKeepClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).showExportPrompt();
        dismiss();
    }

}
