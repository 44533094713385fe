package me.welretor.util

import android.content.Context

object UpgradeUtil {

    const val LEGACY_DATABASE = "DDSquidDatabase.db"
    private const val DATABASE = "BainSummit.db"
    private const val DATABASE_VERSION = 1

    fun hasLegacyDatabase(context: Context): Boolean = context.getDatabasePath(LEGACY_DATABASE).exists()

    /**
     * Sets up the app's current database, which lives under its own name beside the legacy one.
     */
    fun runMigration(context: Context) {
        // Creates the file if it is absent and leaves the legacy database untouched. Running it
        // again only sets version 1 again.
        context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null).use { it.version = DATABASE_VERSION }
    }
}
