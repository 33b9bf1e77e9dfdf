/*
 * Two ad size choices: a small placement or a fullscreen one.
 */
package app.layout;

public enum AdSize {
    SMALL,
    FULLSCREEN
}
