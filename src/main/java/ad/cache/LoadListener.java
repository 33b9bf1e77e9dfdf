/*
 * Receives a list of Reward on success or a list of Ad2 on failure, and shows a Reward on an
 * Activity, reporting through an ErrorCallback.
 */
package ad.cache;

import android.app.Activity;

import app.util.Ad2;
import app.util.Reward;

import java.util.List;

public interface LoadListener {
    void onLoaded(List<Reward> rewards);

    void onFailed(List<Ad2> ads);

    void display(Reward reward, final Activity activity, final ErrorCallback callback);
}
