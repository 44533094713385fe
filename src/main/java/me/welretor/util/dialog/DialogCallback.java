package me.welretor.util.dialog;

/**
 * Marks an activity that hosts the app's dialogs.
 */
public interface DialogCallback {
}
