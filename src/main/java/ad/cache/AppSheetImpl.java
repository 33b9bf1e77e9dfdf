package ad.cache;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Store sheet for one app: opens the market URI, or the web URI when no app handles the market one.
 */
public class AppSheetImpl implements Loader {
    private LoadState state = LoadState.IDLE;
    private Uri marketUri;
    private Uri webUri;

    @Override
    public LoadState getState() {
        return state;
    }

    public void setState(final LoadState state) {
        this.state = state;
    }

    public Uri getMarketUri() {
        return marketUri;
    }

    public void setMarketUri(final Uri marketUri) {
        this.marketUri = marketUri;
    }

    public Uri getWebUri() {
        return webUri;
    }

    public void setWebUri(final Uri webUri) {
        this.webUri = webUri;
    }

    @Override
    public void load(final Activity activity, final ErrorCallback callback) {
        // The market URI is tried first. The web URI is tried only when no app handles the market
        // one.
        for (final Uri uri : new Uri[]{marketUri, webUri}) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                // Returning here means the web URI is not opened after the market one succeeds.
                callback.onComplete();
                return;
            } catch (final ActivityNotFoundException e) {
                // No app handles this URI; the next one is tried.
            }
        }
        // Reached only when neither URI found an app. The state becomes FAILED and the callback
        // gets NOT_FOUND.
        state = LoadState.FAILED;
        callback.onError(LoadError.NOT_FOUND);
    }
}
