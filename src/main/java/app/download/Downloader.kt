package app.download

import android.content.Context
import app.payload.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Keeps every asset under one root folder; keys are paths relative to it.
 */
class Downloader(context: Context, private val logger: Logger) : FileDownloader {

    /**
     * Every key resolves under filesDir/tormera_assets.
     */
    private val root = File(context.filesDir, "tormera_assets")

    fun rootPath(): String = root.absolutePath

    // AssetRepository calls this with an asset directory before saving into it.
    override suspend fun createDirectory(directory: String): File =
        File(root, directory).apply { mkdirs() }

    /**
     * The key's parent directory must already exist, which createDirectory ensures, or opening the
     * output stream throws.
     */
    override suspend fun saveFile(stream: InputStream, key: String): File {
        logger.d("saveFile - key = $key")
        val file = File(root, key)
        // Both streams are closed even when the copy throws. An existing file at the key is
        // overwritten.
        stream.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    override fun getCachedFile(key: String): File =
        File(root, key).takeIf { it.exists() } ?: throw FileNotFoundException(key)

    /**
     * Throws FileNotFoundException, as getCachedFile does, when the key has no file.
     */
    override fun getFileSize(key: String): Int = getCachedFile(key).length().toInt()
}
