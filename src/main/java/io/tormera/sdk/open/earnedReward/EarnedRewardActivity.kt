package io.tormera.sdk.open.earnedReward

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import app.communication.CommunicationStore
import app.session.EarnedRewardsData
import app.util.Ad2
import com.google.gson.GsonBuilder
import serialization.RewardTypeAdapter

class EarnedRewardActivity : ComponentActivity() {
    /**
     * The rewards extra as read, kept with the saved state so that a recreated activity has it.
     */
    private var rewardJson: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The rewards extra is required: a missing or non-String value throws here, before any UI
        // is set up. A recreated activity reads it from its saved state.
        val rewardJson = savedInstanceState?.getString(REWARDS_INTENT_KEY) ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (intent.getSerializableExtra(
                REWARDS_INTENT_KEY,
                String::class.java
            ))
        } else {
            intent.getSerializableExtra(REWARDS_INTENT_KEY) as? String
        }!!
        this.rewardJson = rewardJson

        // Removing the extra after reading it keeps the reward JSON out of the intent that is
        // delivered again on recreation; the saved state carries it instead.
        intent.removeExtra(REWARDS_INTENT_KEY)

        // Ad2.AdContent values need the custom adapter; the default reflection mapping is not used
        // for them.
        val gson = GsonBuilder()
            .registerTypeAdapter(Ad2.AdContent::class.java, RewardTypeAdapter())
            .create()
        val rewards: EarnedRewardsData = gson.fromJson(rewardJson, EarnedRewardsData::class.java)

        // The ad id is required as well; a missing extras bundle or id throws.
        val adId = intent.extras!!.getString(AD_ID_INTENT_KEY)!!

        // The handle is read before setContent, so a lookup result is fixed for this activity
        // instance.
        val adHandle = CommunicationStore.getCommunication(adId)
        handleSystemActions()

        setContent {
            RewardContentComposable(
                adHandle = adHandle,
                activity = this@EarnedRewardActivity,
                rewards = rewards
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(REWARDS_INTENT_KEY, rewardJson)
    }

    // Swallows back presses while the reward screen is shown
    private fun handleSystemActions() {
        // An empty callback consumes back presses, so the only way out is the collect action.
        onBackPressedDispatcher.addCallback(this) { }
    }

    companion object {
        const val REWARDS_INTENT_KEY = "REWARDS_INTENT_KEY"
        const val AD_ID_INTENT_KEY = "AD_ID_INTENT_KEY"
    }
}
