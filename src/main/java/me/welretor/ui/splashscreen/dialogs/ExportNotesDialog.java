/*
 * Asks whether to save all session notes to the device before the upgrade. Yes calls the host's
 * startExportPicker, which opens the document picker. No opens CancelExportConfirmationDialog. The
 * host shows this dialog again after each failed or cancelled export, so the user keeps returning
 * here until they export or confirm the skip.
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
 * This class creates a dialog asking if the user wants save all session notes to their device.
 */
public class ExportNotesDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        // This tag check matters because the host shows the prompt again from several failure
        // paths, and without it they could stack duplicate dialogs.
        Fragment dialog = manager.findFragmentByTag("ExportSessionNotesDialogFragment");
        if (dialog == null) {
            new ExportNotesDialog().show(manager, "ExportSessionNotesDialogFragment");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so a choice is required and the export flow cannot be left
        // half-finished.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.export_session_notes_dialog_title)
                .setMessage(R.string.export_session_notes_dialog_message)
                .setPositiveButton(R.string.export_session_notes_dialog_action_yes, this::onYesClicked)
                .setNegativeButton(R.string.export_session_notes_dialog_action_no, this::onNoClicked)
                .setCancelable(false)
                .create();
    }

    /**
     * The picker is launched before this dialog is dismissed. If the launch fails, the host shows
     * the prompt again.
     */
    private void onYesClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).startExportPicker();
        dismiss();
    }

    /**
     * This does not skip the export straight away. It asks for confirmation first, and that dialog
     * can come back here.
     */
    private void onNoClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).showCancelExportPrompt();
        dismiss();
    }

}
