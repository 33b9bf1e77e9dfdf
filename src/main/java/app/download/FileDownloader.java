/*
 * Stores and looks up files by key, with createDirectory and saveFile as Kotlin suspend calls
 * whose Continuation receives a File. getCachedFile and getFileSize answer at once and may throw
 * FileNotFoundException.
 */
package app.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kotlin.coroutines.Continuation;

public interface FileDownloader {
    Object createDirectory(String directory, Continuation<? super File> $completion);
    Object saveFile(InputStream stream, String key, Continuation<? super File> $completion) throws IOException;
    File getCachedFile(String key) throws FileNotFoundException;
    int getFileSize(String key) throws FileNotFoundException;
}
