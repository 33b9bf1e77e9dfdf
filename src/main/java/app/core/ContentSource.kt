/*
 * Keeps one Identifiable per class, looked up by that class.
 */
package app.core

interface ContentSource {
    fun <T : Identifiable> find(type: Class<T>): T?
    fun save(item: Identifiable)
}
