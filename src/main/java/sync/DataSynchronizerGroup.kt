/*
 * Sends each Synchronizer call to every member in list order. With an empty list, all three calls
 * do nothing.
 */
package sync

internal data class DataSynchronizerGroup(val synchronizers: List<Synchronizer>) : Synchronizer {

    override fun start() = synchronizers.forEach(Synchronizer::start)

    override fun stop() = synchronizers.forEach(Synchronizer::stop)

    override fun requestSync() = synchronizers.forEach(Synchronizer::requestSync)
}
