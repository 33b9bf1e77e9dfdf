/*
 * Four network connection kinds, with UNKNOWN among them, held by BreathState.
 */
package app.state;

public enum ConnectionType {
    OTHER,
    WIFI,
    CELLULAR,
    UNKNOWN;
}
