/*
 * Callback pair reporting how a load ends: onError with a LoadError reason, or onComplete.
 */
package ad.cache;

public interface ErrorCallback {
    void onError(final LoadError error);

    void onComplete();
}
