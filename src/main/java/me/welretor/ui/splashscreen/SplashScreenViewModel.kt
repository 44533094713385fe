/*
 * Drives the splash screen's startup sequence and publishes each step as a SplashState through
 * LiveData. The first getState call runs the startup checks. Low disk space stops there, and a
 * missing legacy database goes straight to performUpgrade. A present legacy database first has its
 * session notes loaded, so the UI can offer a backup or a security update. performUpgrade deletes
 * the legacy database, runs the migration and keeps the splash up for a minimum time, then
 * finishes or calls downloadConfig, which waits on ApiService's callback through fetchConfig.
 */
package me.welretor.ui.splashscreen

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e.a.b.p
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.UserPrefs
import me.welretor.api.ApiService
import me.welretor.cache.receiver.CallbackResultReceiver
import me.welretor.db.AppDatabase
import me.welretor.db.model.SessionNote
import me.welretor.image.ViewActivities
import me.welretor.util.AppLog
import me.welretor.util.BaseViewModel
import me.welretor.util.BusyFlag
import me.welretor.util.SessionNoteExporter
import me.welretor.util.UpgradeUtil
import me.welretor.util.offline.OfflineUtil

class SplashScreenViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created lazily in getState, so every method that posts to it assumes getState has been
     * called first.
     */
    private lateinit var state: MutableLiveData<SplashState>
    /**
     * Set only when startup finds a non-empty note list; if exportSessionNotes runs before
     * SAVE_SESSION_NOTES, reading it throws inside the try and the export reports false.
     */
    private lateinit var sessionNotes: ArrayList<SessionNote>

    private val exportResultSource: MutableLiveData<Boolean> = MutableLiveData()
    val exportResult: LiveData<Boolean> = exportResultSource

    enum class SplashState {
        WAITING,
        LOW_DISK,
        SAVE_SESSION_NOTES,
        SECURITY_UPDATE,

        DOWNLOAD_CONFIG,
        DOWNLOAD_CONFIG_FAILED,

        FINISHED
    }

    /**
     * The LiveData is created and the checks started together, on the first call only; later calls
     * return the same object without rerunning startup.
     */
    fun getState(): LiveData<SplashState> {
        if (!this::state.isInitialized) {
            state = MutableLiveData()
            checkStartup()
        }
        return state
    }

    private fun checkStartup() {
        launch {
            when {
                // Checked first, so low disk space blocks both the upgrade and the note backup.
                ViewActivities.isLowDiskSpace(app) -> state.postValue(SplashState.LOW_DISK)

                !UpgradeUtil.hasLegacyDatabase(app) -> {
                    performUpgrade()
                }

                else -> {
                    // This branch is reached only while the legacy database still exists, so its
                    // notes are read before anything deletes it; this path does not start
                    // performUpgrade itself.
                    val notes = loadSessionNotes()
                    // A failed query also yields an empty list, so query errors lead to
                    // SECURITY_UPDATE rather than a backup prompt.
                    if (notes.isEmpty()) {
                        // There are no session notes to back up
                        state.postValue(SplashState.SECURITY_UPDATE)
                    } else {
                        // There are session notes, so let the user back them up
                        sessionNotes = notes
                        state.postValue(SplashState.SAVE_SESSION_NOTES)
                    }
                }
            }
        }
    }

    fun exportSessionNotes(uri: Uri) {
        launch {
            val success = withContext(Dispatchers.IO) {
                try {
                    // A null descriptor counts as failure without throwing.
                    val parcelFileDescriptor = app.contentResolver.openFileDescriptor(uri, "w")
                    if (parcelFileDescriptor != null) {
                        // use closes the descriptor after the write, and the block's last value,
                        // true, becomes the result.
                        parcelFileDescriptor.use {
                            val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(it.fileDescriptor)))
                            val exportedContent = SessionNoteExporter.exportNotes(app, sessionNotes)
                            writer.write(exportedContent)
                            writer.flush()
                            true
                        }
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    AppLog.error("SplashScreenViewModel", "Error exporting notes: ${e.localizedMessage}")
                    false
                }
            }

            exportResultSource.postValue(success)
        }
    }

    private suspend fun loadSessionNotes(): ArrayList<SessionNote> {
        return withContext(Dispatchers.IO) {
            // The busy flag stays set for the read; the reset below runs after caught query
            // errors, but not if getInstance itself throws.
            BusyFlag.setBusy(true)
            val list = ArrayList<SessionNote>()
            val db = AppDatabase.getInstance(app)

            try {
                db.query(SessionNote::class.java, p.a().a(SessionNote.ALL_FIELDS)).use {
                    while (it.moveToNext()) {
                        list.add(SessionNote(it))
                    }
                }
            } catch (e: Exception) {
                AppLog.error("SplashScreenViewModel", "Error getting session notes", e)
            }

            AppDatabase.closeInstance()

            BusyFlag.setBusy(false)
            list
        }
    }

    fun performUpgrade() {
        launch {
            val startTime = System.currentTimeMillis()

            // Clean up old database
            if (UpgradeUtil.hasLegacyDatabase(app)) {
                withContext(Dispatchers.IO) {
                    val success = app.deleteDatabase(UpgradeUtil.LEGACY_DATABASE)
                    if (!success) {
                        AppLog.error("SplashScreenViewModel", "Failed to delete squid db")
                    }
                }
            }

            // Posted once the legacy database is gone, so it covers the migration and the minimum
            // display time.
            state.postValue(SplashState.WAITING)

            // Set up database
            withContext(Dispatchers.IO) {
                UpgradeUtil.runMigration(app)
            }

            // Keep the splash screen up for at least 300 ms in total
            val elapsed = System.currentTimeMillis() - startTime
            // For example, a 120 ms migration gives delay(180); a migration over 300 ms gives a
            // negative value, which delay treats as no wait.
            delay(300L - elapsed)

            // Checking to see if config was previously downloaded successfully
            if (UserPrefs.isConfigDownloaded(app)) {
                state.postValue(SplashState.FINISHED)
            } else {
                downloadConfig()
            }
        }
    }

    /**
     * state.value may only be set on the main thread, so this method must be called there;
     * DOWNLOAD_CONFIG is set synchronously before any failure.
     */
    fun downloadConfig() {
        // Set initial state
        state.value = SplashState.DOWNLOAD_CONFIG

        // When offline, nothing is enqueued, and the state moves from DOWNLOAD_CONFIG straight to
        // DOWNLOAD_CONFIG_FAILED.
        if (!OfflineUtil.isConnected(app)) {
            state.value = SplashState.DOWNLOAD_CONFIG_FAILED
            return
        }

        launch {
            // Suspend coroutine while waiting for callback
            val result = fetchConfig()
            if (result) {
                state.postValue(SplashState.FINISHED)
            } else {
                state.postValue(SplashState.DOWNLOAD_CONFIG_FAILED)
            }
        }
    }

    private suspend fun fetchConfig(): Boolean {
        // Turns the one-shot callback into a suspending Boolean: the coroutine resumes with
        // whatever ResultCallback passes to the continuation.
        return suspendCoroutine { continuation ->
            val resultReceiver = CallbackResultReceiver(Handler())
            resultReceiver.setCallback(ResultCallback(continuation))
            ApiService.enqueue(UserPrefs.configIntent(app), resultReceiver)
        }
    }

    private class ResultCallback(
        private val continuation: Continuation<Boolean>
    ) : CallbackResultReceiver.Callback {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            when (resultCode) {
                // Other result codes leave the continuation unresumed, so fetchConfig stays suspended
                // until one of these two arrives; a second one after the first would resume the
                // same continuation twice.
                ApiService.RESULT_SUCCESS -> {
                    continuation.resume(true)
                }
                ApiService.RESULT_FAILURE -> {
                    continuation.resume(false)
                }
            }
        }
    }
}
