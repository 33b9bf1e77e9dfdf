/*
 * Empty final class declaring no fields, constructors or methods of its own.
 */
package app.util;

public final class DeltaMarker {
}
