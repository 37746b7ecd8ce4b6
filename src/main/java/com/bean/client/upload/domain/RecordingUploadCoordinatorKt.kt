/*
 * Reads a JSON long, giving null when the key is absent or holds JSON null.
 */
@file:JvmName("RecordingUploadCoordinatorKt")

package com.bean.client.upload.domain

import org.json.JSONObject

internal fun JSONObject.optLongOrNull(name: String): Long? =
    if (has(name) && !isNull(name)) optLong(name) else null
