package me.welretor.db.model

import android.database.Cursor

/**
 * A note the user wrote on a session, one row of the SessionNote table.
 */
class SessionNote(cursor: Cursor) {

    /**
     * Reads the cursor's current row. A cursor without these columns throws, so queries must
     * include ALL_FIELDS.
     */
    val session: String = cursor.getString(cursor.getColumnIndexOrThrow(SESSION))
    val text: String = cursor.getString(cursor.getColumnIndexOrThrow(TEXT))

    companion object {
        const val SESSION = "session"
        const val TEXT = "text"
        val ALL_FIELDS = arrayOf(SESSION, TEXT)
    }
}
