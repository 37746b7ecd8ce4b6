/*
 * Carries share code and password state fields, each nullable with a null default, except
 * regenerated, which defaults to false.
 */
package com.bean.client.me.domain

data class ShareRecordPasswordEnsureResult(
    val shareCode: String? = null,
    val passwordMode: String? = null,
    val passwordType: String? = null,
    val passwordStatus: String? = null,
    val passwordStatusText: String? = null,
    val password: String? = null,
    val regenerated: Boolean = false
)
