package ads.controller

import ads.controller.ClaimRewardView as CloseListener
import android.app.Activity

/**
 * Wraps the presenter as a suspend () -> Unit, so invoking it runs show with a fixed activity and
 * close listener.
 */
class PresenterTickAction(
    private val controller: ClaimRewardPresenter,
    private val activity: Activity,
    private val closeListener: CloseListener,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        controller.show(activity, closeListener)
    }
}
