/*
 * Wraps a call outcome: a success flag, an optional code and message, and a nullable value.
 */
package com.bean.client.me.domain

data class MyHomepageRepositoryResult<T>(
    val code: String?,
    val success: Boolean,
    val message: String?,
    val value: T?,
)
