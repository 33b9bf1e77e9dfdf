/*
 * Starts a load bound to an Activity, reports the outcome through ErrorCallback, and exposes its
 * current LoadState.
 */
package ad.cache;

import android.app.Activity;

public interface Loader {
    LoadState getState();

    void load(final Activity activity, final ErrorCallback callback);
}
