/*
 * Reads an HttpRequest either as a String or as an InputStream, in Kotlin suspend style: the
 * Continuation receives the result, and the returned Object is that result or a suspension marker.
 */
package app.content;

import network.NetworkException;

import java.io.InputStream;

import kotlin.coroutines.Continuation;

public interface Reader {

    Object readString(final HttpRequest httpRequest, final Continuation<? super String> $completion) throws NetworkException;
    Object openStream(final HttpRequest request, final Continuation<? super InputStream> $completion) throws NetworkException;
}
