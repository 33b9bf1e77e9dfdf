/*
 * Fetches a URL, or uploads a stream to one, into a directory and resolves to AssetInfo, and
 * deletes a directory, resolving to Unit. All three are Kotlin suspend calls whose Continuation
 * receives the result.
 */
package app.fetch;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface Fetcher {
    Object fetch(final String url, final String directory, final Continuation<? super AssetInfo> $completion);
    Object upload(final String url, final InputStream stream, final String directory, final Continuation<? super AssetInfo> $completion)
            throws IOException;
    Object delete(final String directory, final Continuation<? super Unit> $completion);
}
