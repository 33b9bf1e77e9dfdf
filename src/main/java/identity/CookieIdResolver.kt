package identity

import app.core.ContentSource
import java.util.UUID

class CookieIdResolver(storage: ContentSource) {
    var cookieId: String

    init {
        // A stored cookie is reused; otherwise a fresh random one is made and stored, so it
        // carries over to the next launch.
        val cookie = storage.find(CookieId::class.java)
            ?: CookieId(UUID.randomUUID().toString()).also { storage.save(it) }
        cookieId = cookie.id
    }
}
