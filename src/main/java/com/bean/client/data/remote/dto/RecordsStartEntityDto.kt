/*
 * Holds the record id returned when a record starts, read by Gson from either recordId or
 * record_id.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RecordsStartEntityDto(
    @SerializedName(value = "recordId", alternate = ["record_id"])
    val recordId: String?
)
