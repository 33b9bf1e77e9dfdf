/*
 * Wraps the reward content in a full-size Surface with the theme's background colour and passes
 * every argument straight through to RewardContentBox.
 */
package io.tormera.sdk.open.earnedReward

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.communication.Communication
import app.session.EarnedRewardsData

@Composable
internal fun RewardSurface(rewards: EarnedRewardsData, adHandle: Communication, activity: EarnedRewardActivity, visible: MutableState<Boolean>) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colors.background
    ) {
        // The same MutableState object is handed down, so the setter's write reaches the confetti
        // check.
        RewardContentBox(rewards, adHandle, activity, visible)
    }
}
