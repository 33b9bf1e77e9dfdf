/*
 * Two failure kinds, NOT_FOUND and INTERNAL_ERROR, handed to ErrorCallback.onError.
 */
package ad.cache;

public enum LoadError {
    NOT_FOUND,
    INTERNAL_ERROR
}
