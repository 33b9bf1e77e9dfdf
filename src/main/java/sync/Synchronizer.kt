/*
 * Three no-argument operations, start, stop and requestSync, which SenderSynchronizer implements.
 */
package sync

interface Synchronizer {
    fun start()
    fun stop()
    fun requestSync()
}
