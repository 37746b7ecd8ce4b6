/*
 * Wraps a batch of TraceEventDto records with trace and record identifiers plus platform, app, OS,
 * device and network details, serialized by Gson with snake_case keys.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Events is the only non-null property.
 */
data class TraceEventsReportRequestDto(
    @SerializedName("trace_id") val traceId: String?,
    @SerializedName("record_id") val recordId: String?,
    val platform: String?,
    @SerializedName("app_version") val appVersion: String?,
    @SerializedName("app_build") val appBuild: String?,
    @SerializedName("os_version") val osVersion: String?,
    @SerializedName("device_model") val deviceModel: String?,
    @SerializedName("network_type") val networkType: String?,
    val events: List<TraceEventDto>,
)
