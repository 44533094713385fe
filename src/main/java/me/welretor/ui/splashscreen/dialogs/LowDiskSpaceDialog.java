/*
 * Reports low disk space and gives the user a way out. Dismiss finishes the host activity. From
 * API 25 onward, a second button also opens the system's manage-storage screen after finishing the
 * host. The dialog cannot be cancelled, so startup does not go past this point.
 */
package me.welretor.ui.splashscreen.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.bainretailbankciosummit.R;

public class LowDiskSpaceDialog extends DialogFragment {

    public static void showDialog(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag("LowDiskSpaceDialog");
        if (dialog == null) {
            // The tag check keeps the dialog to one copy if the low-disk state is delivered again.
            new LowDiskSpaceDialog().show(manager, "LowDiskSpaceDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.low_disk_space_error)
                .setNegativeButton(R.string.Dismiss, this::onDismissClicked)
                .setTitle(R.string.Error);
        // Back and outside taps are blocked, so one of the buttons has to end the activity.
        setCancelable(false);

        // StorageManager.ACTION_MANAGE_STORAGE exists from API level 25 (N_MR1). On lower levels
        // only the Dismiss button is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            builder.setPositiveButton(R.string.Free_Space, this::onManageStorageClicked);
        }

        return builder.create();
    }

    private void onDismissClicked(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void onManageStorageClicked(DialogInterface dialog, int which) {
        // The host is finished first and the storage screen is started from the fragment
        // afterwards. The storage activity is launched even though the splash screen is closing.
        getActivity().finish();
        startActivity(new Intent(StorageManager.ACTION_MANAGE_STORAGE));
    }

}
