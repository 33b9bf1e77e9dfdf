package app.payload

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs action once, on the main thread, after durationMillis of running time. pause() stops the
 * clock, resume() goes on with the time left, cancel() drops the action.
 */
class CountdownTimer(private val durationMillis: Long, private val action: suspend () -> Unit) {
    private var remainingMillis = durationMillis
    private var resumedAt = 0L
    private var job: Job? = null

    fun start() {
        cancel()
        remainingMillis = durationMillis
        resume()
    }

    fun pause() {
        if (job?.isActive != true || remainingMillis <= 0) return
        job?.cancel()
        remainingMillis -= SystemClock.elapsedRealtime() - resumedAt
    }

    fun resume() {
        if (job?.isActive == true || remainingMillis <= 0) return
        resumedAt = SystemClock.elapsedRealtime()
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(remainingMillis)
            remainingMillis = 0
            action()
        }
    }

    fun cancel() {
        job?.cancel()
        remainingMillis = 0
    }
}
