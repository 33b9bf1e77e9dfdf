/*
 * Starts the rewards manager's refresh interval, then loads rewards.
 */
package app.session

class RefreshJob(
    private val rewardsManager: RewardsManager
) {
    suspend fun run() {
        rewardsManager.refreshInterval.start()
        rewardsManager.loadRewards()
    }
}
