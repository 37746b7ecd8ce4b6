package com.bean.client.data.media

import java.io.InputStream
import java.io.OutputStream

/**
 * Copies a PNG byte for byte, without decoding and re-encoding it, so the saved file keeps the
 * server's exact bytes. Returns the number of bytes copied.
 */
fun InputStream.copyPngVerbatim(output: OutputStream): Long = copyTo(output)
