/*
 * Four states a Loader reports from getState: loaded, loading, failed or idle.
 */
package ad.cache;

public enum LoadState {
    LOADED,
    LOADING,
    FAILED,
    IDLE
}
