/*
 * Holds observer callbacks in a concurrent map keyed by random UUID strings, and subclasses
 * iterate it to broadcast values.
 */
package app.state

import app.payload.Logger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

abstract class ObserverRegistry<T>(private val logger: Logger) {
  protected var observers: ConcurrentHashMap<String, (T) -> Unit> = ConcurrentHashMap()

  fun register(block: (T) -> Unit): Subscription {
    val identifier = UUID.randomUUID().toString()
    logger.verbose { "register - identifier = $identifier" }
    observers[identifier] = block
    // unregister removes only this entry, and a repeat call finds no key and changes nothing.
    return Subscription {
      logger.debug { "unregistering listener" }
      observers.remove(identifier)
    }
  }

  class Subscription(block: () -> Unit) {
    val unregister: () -> Unit = block
  }
}
