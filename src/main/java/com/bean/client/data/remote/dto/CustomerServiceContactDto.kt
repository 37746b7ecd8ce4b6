/*
 * Holds customer-service contact content as Gson maps it from JSON; every field is nullable, so
 * callers must handle missing values.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CustomerServiceContactDto(
    val title: String?,
    val body: String?,
    @SerializedName("contactLabel") val contactLabel: String?,
    @SerializedName("contactEmail") val contactEmail: String?,
    @SerializedName("secondaryButton") val secondaryButton: String?,
    @SerializedName("primaryButton") val primaryButton: String?
)
