package io.tormera.sdk.internal.monitor

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.payload.Logger
import app.state.ObserverRegistry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reports the app's foreground and background states. A return to the foreground after a store
 * sheet the SDK opened is reported as ACTIVE_FROM_INTERNAL.
 */
class AppStateMonitor(logTagHolder: Logger) : ObserverRegistry<AppStateMonitor.AppState>(logTagHolder) {

    enum class AppState { ACTIVE, ACTIVE_FROM_INTERNAL, BACKGROUND }

    /**
     * Written where the store sheet is opened and read in onStart; volatile makes that write
     * visible there.
     */
    @Volatile
    var sheetShown = false

    // Lifecycle observers are added and removed on the main thread.
    val dispatcher: CoroutineDispatcher = Dispatchers.Main

    private var registered = false

    private val observer = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            val state = if (sheetShown) AppState.ACTIVE_FROM_INTERNAL else AppState.ACTIVE
            // Reset so that only the first return to the foreground after the sheet counts as
            // internal.
            sheetShown = false
            observers.values.forEach { it(state) }
        }

        // Process-wide, so this fires after the last activity stops, not once per activity.
        override fun onStop(owner: LifecycleOwner) {
            observers.values.forEach { it(AppState.BACKGROUND) }
        }
    }

    fun registerLifecycleObserver() {
        // Guards against adding the observer twice; only destroy clears the flag.
        if (registered) return
        registered = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    fun destroy() {
        // Removal runs on the main thread, and registered is cleared only after it.
        CoroutineScope(dispatcher).launch {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
            registered = false
        }
    }
}
