/*
 * Supplies a Logger whose log tag is fixed when the object is constructed.
 */
package app.payload

class LogTagHolder(override val logTag: String) : Logger
