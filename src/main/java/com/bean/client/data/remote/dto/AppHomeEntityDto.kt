/*
 * Ties together the schema version, lifecycle state, meta, redirect and card list; cards is the
 * only field without a default, so it must always be passed.
 */
package com.bean.client.data.remote.dto

data class AppHomeEntityDto(
    val schemaVersion: String? = null,
    val state: AppHomeLifecycleStateDto? = null,
    val meta: AppHomeMetaDto? = null,
    val redirect: AppHomeRedirectDto? = null,
    val cards: List<AppHomeCardDto>?
)
