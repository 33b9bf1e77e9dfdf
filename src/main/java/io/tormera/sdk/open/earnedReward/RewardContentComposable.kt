/*
 * Builds the reward screen around a remembered visibility flag that starts false and is set true
 * from a coroutine through ShowStateSetter. The flag passes through RewardSurface to
 * RewardContentBox, whose confetti waits on it.
 */
package io.tormera.sdk.open.earnedReward

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.communication.Communication
import app.session.EarnedRewardsData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.AppInfo

@Composable
internal fun RewardContentComposable(
    adHandle: Communication,
    activity: EarnedRewardActivity,
    rewards: EarnedRewardsData,
) {
    val visible = remember { mutableStateOf(false) }

    val offlineAppSheet = adHandle.appSheetManager

    // Keyed on visible so the setter keeps writing to the same remembered state across
    // recompositions.
    val showState = remember(visible) { ShowStateSetter(visible) }

    // Debug message for the ad being shown
    offlineAppSheet.logger.d("offlineAppSheet - ad = ${offlineAppSheet.ad.objectId}")

    // Marks the reward screen as visible from a background coroutine
    CoroutineScope(Dispatchers.IO).launch {
        showState()
    }

    // The theme is applied with transparentBackground turned off.
    AppInfo.AppTheme(transparentBackground = false) {
        RewardSurface(
            rewards = rewards,
            adHandle = adHandle,
            visible = visible,
            activity = activity
        )
    }
}
