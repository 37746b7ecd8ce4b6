/*
 * Models a session type with a numeric id, a name, a code and a description.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SessionTypeEntityDto(
    val id: Int,
    @SerializedName(value = "typeName", alternate = ["type_name"])
    val typeName: String,
    @SerializedName(value = "typeCode", alternate = ["type_code"])
    val typeCode: String,
    val description: String
)
