/*
 * Shows a progress message while session notes are exported. The host shows it after a document is
 * picked and removes it with dismissDialog once an export result arrives. showDialog and
 * dismissDialog look up the same tag, so they only work as a pair if that tag stays shared.
 */
package me.welretor.ui.splashscreen.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.bainretailbankciosummit.R;

/**
 * This class creates a dialog telling the user that the app is exporting all session notes.
 */
public class ExportingProgressDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag("ExportingSessionNotesDialogFragment");
        if (dialog == null) {
            new ExportingProgressDialog().show(manager, "ExportingSessionNotesDialogFragment");
        }
    }

    /**
     * Does nothing when no fragment with the tag exists, so it can be called on paths where the
     * dialog was never shown.
     */
    public static void dismissDialog(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag("ExportingSessionNotesDialogFragment");
        if (dialog != null) {
            ((ExportingProgressDialog) dialog).dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cannot be cancelled, so the only way it closes is through dismissDialog when the export
        // finishes.
        setCancelable(false);

        // The view is inflated with a null root because the AlertDialog supplies the parent once
        // setView is applied.
        @SuppressLint("InflateParams")
        View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
        ((TextView) progressView.findViewById(R.id.message)).setText(R.string.exporting_session_notes);

        return new AlertDialog.Builder(getActivity())
                .setView(progressView)
                .setCancelable(false)
                .create();
    }
}
