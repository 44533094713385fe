/*
 * Keeps one read-only handle on the legacy database; getInstance opens it on first use and
 * closeInstance releases it, so a later call reopens it.
 */
package me.welretor.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.e.a.b.p
import me.welretor.util.UpgradeUtil

/**
 * The legacy database, opened once; each model class reads from the table of its own name.
 */
class AppDatabase private constructor(private val database: SQLiteDatabase) {

    /**
     * Returns every row, unfiltered and unordered, of the table named after the class, e.g.
     * SessionNote for SessionNote::class.java.
     */
    fun query(modelClass: Class<*>, query: p): Cursor =
        database.query(modelClass.simpleName, query.columns(), null, null, null, null, null)

    companion object {
        private var instance: AppDatabase? = null

        // The context is used only on the call that opens the database.
        @Synchronized
        fun getInstance(context: Context): AppDatabase = instance ?: AppDatabase(
            SQLiteDatabase.openDatabase(
                context.getDatabasePath(UpgradeUtil.LEGACY_DATABASE).path, null, SQLiteDatabase.OPEN_READONLY
            )
        ).also { instance = it }

        @Synchronized
        fun closeInstance() {
            instance?.database?.close()
            instance = null
        }
    }
}
