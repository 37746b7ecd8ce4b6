package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 录音记录详情数据。
 */
data class RecordsDetailDetailDto(
    val recordId: String?,
    val title: String?,
    val recordTime: String?,
    @SerializedName("durationSeconds")
    val durationSeconds: Double?,
    val url: String?,
    val finalAudio: RecordsFinalAudioDto?,
    val displayStatus: String?,
    val recordStatus: String?,
    val transcriptStatus: String?,
    val transcriptExportAvailable: Boolean?,
    val summaryStatus: String?,
    val h5DslResultId: String?,
    val summaryUrl: String?,
    val showIndustryOccupationSelection: Boolean?,
    val failureDisplayText: String?,
    val errorMessage: String?,
    val speakers: List<RecordSpeakerDto>?
)
