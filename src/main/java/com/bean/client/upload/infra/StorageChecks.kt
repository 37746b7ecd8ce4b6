/*
 * Free-space checks made before starting a recording session and before turning raw PCM into a WAV
 * file. Both checks go through availableBytes, which reads StatFs for the directory.
 */
package com.bean.client.upload.infra

import android.os.StatFs
import java.io.File

object StorageChecks {
    /** Minimum free space before we allow starting a new volc recording session (~16 MiB order). */
    const val MIN_FREE_BYTES_TO_START_VOLC_SESSION: Long = 16L * 1024L * 1024L
    private const val WAV_MATERIALIZE_MARGIN_BYTES: Long = 8L * 1024L * 1024L
    private const val WAV_HEADER_OVERHEAD: Long = 48L

    /**
     * Any StatFs failure yields 0, so every check then reports too little space.
     */
    fun availableBytes(dir: File): Long {
        return runCatching {
            val stat = StatFs(dir.path)
            stat.availableBlocksLong * stat.blockSizeLong
        }.getOrDefault(0L)
    }

    fun hasMinimumFreeSpace(dir: File, requiredBytes: Long): Boolean {
        return availableBytes(dir) >= requiredBytes
    }

    fun hasSpaceForWavMaterialization(cacheDir: File, pcmByteLength: Long): Boolean {
        // For example, 100 MiB of PCM needs 100 MiB + 48 bytes + 8 MiB of free space.
        val required = pcmByteLength + WAV_HEADER_OVERHEAD + WAV_MATERIALIZE_MARGIN_BYTES
        return hasMinimumFreeSpace(cacheDir, required)
    }
}
