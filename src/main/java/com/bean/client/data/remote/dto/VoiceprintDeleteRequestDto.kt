/*
 * Request body carrying one required, non-null profileId, serialized under that name.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class VoiceprintDeleteRequestDto(
    @SerializedName("profileId") val profileId: String
)
