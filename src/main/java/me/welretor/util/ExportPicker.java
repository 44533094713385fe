package me.welretor.util;

import android.content.Context;
import android.content.Intent;

import me.welretor.bainretailbankciosummit.R;

/**
 * Makes the system "create document" request for the file that session notes are saved to.
 */
public final class ExportPicker {

    public interface Factory {
        Intent create(Context context);
    }

    /**
     * Exports build their request through this field, so replacing it changes what every export
     * asks for. The title is only a suggested file name.
     */
    public static Factory factory = context -> new Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TITLE, context.getString(R.string.export_file_name));

    private ExportPicker() {
    }
}
