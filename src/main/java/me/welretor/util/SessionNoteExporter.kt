package me.welretor.util

import android.content.Context
import me.welretor.bainretailbankciosummit.R
import me.welretor.db.model.SessionNote

object SessionNoteExporter {

    /**
     * The notes as plain text under the app's name: each note's session, then its text.
     */
    fun exportNotes(context: Context, notes: List<SessionNote>): String = buildString {
        append(context.getString(R.string.app_name)).append("\n\n")
        for (note in notes) {
            append(note.session).append('\n').append(note.text).append("\n\n")
        }
    }
}
