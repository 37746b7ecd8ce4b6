/*
 * Response envelope whose template payload may sit in entity or data, since both share
 * H5PageTemplatesEntityDto.
 */
package com.bean.client.data.remote.dto

data class H5PageTemplatesResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean?,
    val entity: H5PageTemplatesEntityDto?,
    val data: H5PageTemplatesEntityDto? = null
)
