/*
 * Wraps a cookie identifier string as an Identifiable value; toString prints it as
 * CookieId(id=...).
 */
package identity

import app.core.Identifiable

class CookieId(val id: String) : Identifiable {

    override fun toString(): String {
        return buildString {
            append("CookieId")
            append("(")
            append("id=$id")
            append(")")
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Two instances are equal exactly when their id strings match, which agrees with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CookieId) return false
        if (id != other.id) return false
        return true
    }
}
