/*
 * Holds one suggested industry and occupation for a speaker, and derives a join key and a display
 * label from it.
 */
package com.bean.client.recording.domain

data class IndustryOccupationCandidate(
    val profileType: String?,
    val isSelf: Boolean?,
    val speakerCode: String?,
    val displayName: String?,
    val industryId: Int?,
    val industryName: String?,
    val occupationId: Int?,
    val occupationName: String?,
    val confidence: Double?,
    val evidence: String?
) {
    /**
     * Null parts become empty strings, so industry 3 with nothing else yields "3:::".
     */
    fun stableKey(): String = listOf(
        industryId?.toString().orEmpty(),
        occupationId?.toString().orEmpty(),
        speakerCode.orEmpty(),
        displayName.orEmpty()
    ).joinToString(":")

    /**
     * Picks the first non-blank trimmed name (occupation, then industry, then display name), or
     * else a fixed default.
     */
    fun occupationLabel(): String =
        occupationName?.trim()?.takeIf(String::isNotEmpty)
            ?: industryName?.trim()?.takeIf(String::isNotEmpty)
            ?: displayName?.trim()?.takeIf(String::isNotEmpty)
            ?: "推荐职业"
}
