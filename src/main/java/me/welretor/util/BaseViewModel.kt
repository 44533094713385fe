package me.welretor.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * View model whose coroutines run on the main thread and are cancelled with it.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    protected val app: Application = application

    /**
     * SupervisorJob means one failing coroutine does not cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine still running; anything launched after clearing is cancelled at
        // once.
        cancel()
    }
}
