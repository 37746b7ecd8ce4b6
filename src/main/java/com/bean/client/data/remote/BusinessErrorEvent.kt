/*
 * Business error published by BusinessErrorEventBus; the id grows with each emit.
 */
package com.bean.client.data.remote

data class BusinessErrorEvent(
    val id: Long,
    val code: String?,
    val message: String,
    val path: String,
)
