package app.reward.claim

import android.os.Binder

/**
 * Binder wrapper that lets any object travel in a Bundle.
 */
class RewardsBinder(val data: Any) : Binder()
