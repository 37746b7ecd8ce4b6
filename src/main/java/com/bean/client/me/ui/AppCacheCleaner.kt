/*
 * Measures and empties the app's cache directories, Coil image caches and WebView storage, and
 * formats byte counts for display. clearAll measures the cleanable bytes, clears Coil's disk
 * cache, and deletes every child of each cache root on the IO dispatcher. It then clears Coil's
 * memory cache and the WebView data on the main thread, and measures again. Sizes and deletions
 * both walk the same deduplicated root list.
 */
package com.bean.client.me.ui

import android.content.Context
import android.webkit.WebStorage
import android.webkit.WebView
import coil.Coil
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Measures and clears the app's cache directories, image caches and WebView data. */
object AppCacheCleaner {

    private const val BYTES_PER_KB = 1024L
    private const val BYTES_PER_MB = BYTES_PER_KB * 1024
    private const val BYTES_PER_GB = BYTES_PER_MB * 1024

    /**
     * Outcome of deleting entries; plus lets fold add results across children and roots.
     */
    private data class DeleteStats(
        val deleted: Int = 0,
        val failed: Int = 0,
        val bytesFreed: Long = 0L,
    ) {
        operator fun plus(other: DeleteStats) =
            DeleteStats(
                deleted = deleted + other.deleted,
                failed = failed + other.failed,
                bytesFreed = bytesFreed + other.bytesFreed,
            )
    }

    suspend fun snapshot(context: Context): AppCacheSnapshot =
        withContext(Dispatchers.IO) { AppCacheSnapshot(cleanableBytes(context.applicationContext)) }

    suspend fun clearAll(context: Context): AppCacheCleanResult {
        val appContext = context.applicationContext
        // The before and after sizes are both re-measured from disk, so the result reflects what
        // actually remains.
        val beforeBytes = withContext(Dispatchers.IO) { cleanableBytes(appContext) }
        val stats =
            withContext(Dispatchers.IO) {
                // Failures are swallowed so that directory deletion still runs.
                runCatching { Coil.imageLoader(appContext).diskCache?.clear() }
                cacheRoots(appContext).fold(DeleteStats()) { acc, dir ->
                    acc + clearDirectoryContents(dir)
                }
            }
        runCatching { Coil.imageLoader(appContext).memoryCache?.clear() }
        // WebView APIs must run on the main thread, hence the context switch inside.
        clearWebViewCache(appContext)
        val afterBytes = withContext(Dispatchers.IO) { cleanableBytes(appContext) }
        return AppCacheCleanResult(
            beforeBytes,
            afterBytes,
            stats.deleted,
            stats.failed,
        )
    }

    fun formatBytes(bytes: Long): String {
        if (bytes <= 0L) return "0 B"
        return when {
            bytes < BYTES_PER_KB -> "$bytes B"
            // 1536 bytes gives 1536 / 1024 = 1.5, so "1.5 KB"; Locale.US keeps '.' as the decimal
            // separator.
            bytes < BYTES_PER_MB -> "%.1f KB".format(Locale.US, bytes / BYTES_PER_KB.toDouble())
            bytes < BYTES_PER_GB -> "%.1f MB".format(Locale.US, bytes / BYTES_PER_MB.toDouble())
            else -> "%.2f GB".format(Locale.US, bytes / BYTES_PER_GB.toDouble())
        }
    }

    private suspend fun clearWebViewCache(context: Context) {
        withContext(Dispatchers.Main.immediate) {
            runCatching { WebStorage.getInstance().deleteAllData() }
            runCatching {
                val webView = WebView(context)
                webView.clearCache(true)
                webView.clearHistory()
                webView.destroy()
                webView
            }
        }
    }

    private fun cleanableBytes(context: Context): Long = cacheRoots(context).sumOf { directorySize(it) }

    /**
     * A null externalCacheDir is dropped, and roots with equal paths are kept once so they are
     * neither counted nor cleared twice.
     */
    private fun cacheRoots(context: Context): List<File> =
        listOfNotNull(
            context.cacheDir,
            context.externalCacheDir,
            context.codeCacheDir,
        ).distinctBy { it.absolutePath }

    /**
     * Only the children are removed; the root directory itself stays. A missing root or an
     * unreadable listing yields empty stats.
     */
    private fun clearDirectoryContents(dir: File): DeleteStats {
        if (!dir.exists() || !dir.isDirectory) return DeleteStats()
        return dir.listFiles()?.fold(DeleteStats()) { acc, child ->
            acc + deleteEntry(child)
        } ?: DeleteStats()
    }

    private fun deleteEntry(file: File): DeleteStats {
        if (!file.exists()) return DeleteStats()
        // The size is taken before deletion. Each top-level child counts as one deleted or failed
        // entry, however many files it holds.
        val size = entrySize(file)
        return if (runCatching { file.deleteRecursively() }.getOrDefault(false)) {
            DeleteStats(deleted = 1, bytesFreed = size)
        } else {
            DeleteStats(failed = 1)
        }
    }

    private fun directorySize(dir: File): Long {
        if (!dir.exists()) return 0L
        return entrySize(dir)
    }

    private fun entrySize(file: File): Long {
        if (!file.exists()) return 0L
        return if (file.isFile) {
            runCatching { file.length() }.getOrDefault(0L)
        } else {
            // A directory's size is the recursive sum of its children; a null listing counts as 0.
            file.listFiles()?.sumOf { entrySize(it) } ?: 0L
        }
    }
}
