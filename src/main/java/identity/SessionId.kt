/*
 * Generates a random UUID once per instance as the session identifier.
 */
package identity

import java.util.UUID

class SessionId {
    val sessionId: String = UUID.randomUUID().toString()
}
