/*
 * Recording failure that carries an optional code beside its message.
 */
package com.bean.client.voice.domain

/**
 * Being an IllegalStateException, existing handlers for that type also catch it.
 */
class RecordingBusinessException(
    val code: String?,
    message: String,
) : IllegalStateException(message)
