/*
 * Wraps a store app id; equality, hash code and string form depend only on that id, so two
 * instances with the same id are equal and hash alike.
 */
package ad.cache

import app.Strings

class StoreProduct(val appId: String) {
    override fun toString(): String {
        return Strings.startBuilder("StoreProduct(appId=")
            .append(appId)
            .append(')')
            .toString()
    }

    override fun hashCode(): Int {
        return appId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StoreProduct) {
            return false
        }
        return appId == other.appId
    }
}
