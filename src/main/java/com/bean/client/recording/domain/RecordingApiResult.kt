/*
 * Wraps a response with a code, two message fields, a success flag and a payload of type T; the
 * last three default to null.
 */
package com.bean.client.recording.domain

data class RecordingApiResult<T>(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: T? = null
)
