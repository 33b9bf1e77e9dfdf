/*
 * Gives access to the stored ads through an AdQuery.
 */
package ad.events

interface AdRepository {
    fun getAdDao(): AdQuery
}
