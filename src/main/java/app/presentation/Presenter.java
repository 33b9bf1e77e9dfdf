package app.presentation;

import android.app.Activity;

import app.layout.AdSize;
import app.layout.AdViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The callback receives the AdSize that was shown.
 */
public interface Presenter {
    void present(final Activity activity, final AdViewModel model, final Function1<? super AdSize, Unit> callback);

    void dismiss(final Activity activity);

    void close();
}
