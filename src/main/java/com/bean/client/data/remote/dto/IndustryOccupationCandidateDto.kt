/*
 * Holds one guessed industry and occupation for a speaker, with confidence and evidence.
 */
package com.bean.client.data.remote.dto

import com.google.gson.JsonElement

/**
 * Ids and confidence stay raw JsonElement values, so any JSON type parses and readers convert
 * them.
 */
data class IndustryOccupationCandidateDto(
    val profileType: String? = null,
    val isSelf: Boolean? = null,
    val speakerCode: String? = null,
    val displayName: String? = null,
    val industryId: JsonElement? = null,
    val industryName: String? = null,
    val occupationId: JsonElement? = null,
    val occupationName: String? = null,
    val confidence: JsonElement? = null,
    val evidence: String? = null
)
