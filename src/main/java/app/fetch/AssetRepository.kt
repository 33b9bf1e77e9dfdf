/*
 * Caches assets as files named after the last segment of their URL, inside a given directory,
 * using the file downloader for all file access. fetch returns an AssetInfo only for a file that
 * exists and is not empty. upload creates the directory before saving the stream. delete removes
 * the whole directory tree. Missing files are logged rather than thrown.
 */
package app.fetch

import app.download.FileDownloader
import app.payload.Logger
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * Local asset repository that looks up, stores and deletes cached assets
 * on the local file system.
 */
class AssetRepository(
    private val fileSystem: FileDownloader,
    private val logger: Logger
) : Fetcher {

    override suspend fun fetch(url: String, directory: String) : AssetInfo? {
        logger.d("asset - url = $url, asset = $directory")
        val assetPath = buildAssetPath(url, directory)
        try {
            // A missing file throws and ends in the null return below, so an absent file and an
            // empty file both count as not cached.
            val fileLength = fileSystem.getFileSize(assetPath) // throws a file not found exception
            if (fileLength == 0) {
                logger.w("asset - file length is zero")
                return null
            }
            logger.d("asset - assetPath = $assetPath")
            return AssetInfo(assetPath)
        } catch (e: FileNotFoundException) {
            logger.w("asset - $e")
            return null
        }
    }

    override suspend fun upload(url: String, inputStream: InputStream, directory: String): AssetInfo? {
        logger.d("saveAsset - url = $url, directory = $directory")
        val assetPath = buildAssetPath(url, directory)

        fileSystem.createDirectory(directory)
        try {
            fileSystem.saveFile(inputStream, assetPath)
        } catch (e: IOException) {
            logger.e("saveAsset - e = $e")
            // The failure is logged and then rethrown, so the caller sees it and no AssetInfo is
            // returned.
            throw e
        }

        logger.d("saveAsset - done, assetPath = $assetPath")
        return AssetInfo(assetPath)
    }

    override suspend fun delete(directory: String) {
        logger.d("deleteAssetDirectory - directory = $directory")
        try {
            // throws a file not found exception
            fileSystem.getCachedFile(directory).deleteRecursively()
        } catch (e: FileNotFoundException) {
            logger.w("deleteAssetDirectory - $e")
        }
    }

    fun buildAssetPath(url: String, directory: String): String {
        // For example, url "x/y/b.mp4" with directory "ads" gives "ads/b.mp4". A url ending in '/'
        // gives an empty file name.
        val fileName = url.split('/').last()
        // asset path is "directory/filename"
        return "$directory/$fileName"
    }

}
