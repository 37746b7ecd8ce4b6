/*
 * Response envelope carrying a status code, messages, a success flag and the contact entity.
 */
package com.bean.client.data.remote.dto

data class CustomerServiceContactResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: CustomerServiceContactDto?
)
