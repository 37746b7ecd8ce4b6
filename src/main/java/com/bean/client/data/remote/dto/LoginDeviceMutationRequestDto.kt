/*
 * Request naming the login record to act on by its id.
 */
package com.bean.client.data.remote.dto

data class LoginDeviceMutationRequestDto(
    val loginRecordId: Long
)
