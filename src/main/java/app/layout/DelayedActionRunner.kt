/*
 * Suspends for 200 milliseconds, then runs the stored action on the main dispatcher; every run()
 * call repeats both steps.
 */
package app.layout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DelayedActionRunner(private val action: () -> Unit) {
    suspend fun run() {
        delay(200)
        withContext(Dispatchers.Main) {
            action()
        }
    }
}
