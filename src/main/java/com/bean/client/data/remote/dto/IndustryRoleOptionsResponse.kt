/*
 * Response carrying industry-role items in entity alongside code, messages and success flag.
 */
package com.bean.client.data.remote.dto

data class IndustryRoleOptionsResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean?,
    val entity: List<IndustryRoleOptionItemDto>?
)
