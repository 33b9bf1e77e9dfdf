/*
 * Maps an ad to its id, used as a joinToString transform when logging.
 */
package ad.pick

import app.util.Ad2 as Ad

object AdIdSelector : Function1<Ad, String> {
    override fun invoke(it: Ad): String {
        return it.id
    }
}
