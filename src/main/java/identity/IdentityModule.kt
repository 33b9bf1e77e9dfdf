/*
 * Creates the cookie id, a per-instance session id and a context store together from one context
 * and storage.
 */
package identity

import android.content.Context
import app.Sdk
import advertising.ContextStore

class IdentityModule(context: Context, storage: Sdk) {
    val cookieIds = CookieIdResolver(storage)
    val sessionIds = SessionId()
    val contextStore = ContextStore(context)
}
