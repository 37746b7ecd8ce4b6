package com.bean.client.deliverables

import com.bean.client.records.domain.RecordingTemplateBinding

/**
 * Fields without defaults must always be passed when constructing. Generated equals and copy cover
 * every field, including the lists.
 */
data class DeliverableItem(
  val artifactId: Double?,
  val artifactRole: String?,
  val artifactUrl: String?,
  val pdfArtifactUrl: String? = null,
  val htmlArtifactUrl: String? = null,
  val artifactPreviewImageUrl: String?,
  val artifactPreviewImageUrls: List<String> = emptyList(),
  val cardType: String?,
  val cardTypeName: String? = null,
  val progressVisible: Boolean? = null,
  val progressPercent: Double? = null,
  val progressStartedAt: Long? = null,
  val progressEstimateSeconds: Long? = null,
  val createdAtText: String? = null,
  val sourceText: String? = null,
  val fileSizeText: String? = null,
  val coverImageUrl: String? = null,
  val coverIconName: String? = null,
  val pageBadges: List<String> = emptyList(),
  val summaryBadges: List<String> = emptyList(),
  val retryable: Boolean? = null,
  val errorMessage: String? = null,
  val action: String? = null,
  val displayType: String? = null,
  val capabilities: DeliverableCapabilities? = null,
  val deliverableId: String?,
  val fileName: String?,
  val pdfFileName: String? = null,
  val htmlFileName: String? = null,
  val mimeType: String?,
  val primary: Boolean?,
  val recordId: String?,
  val sourceAudioStatus: String? = null,
  val sourceAudioPlayable: Boolean? = null,
  val regeneratable: Boolean? = null,
  val sizeBytes: Double?,
  val status: String?,
  val time: String?,
  val title: String?,
  val recordingTemplateBinding: RecordingTemplateBinding? = null,
  val assetType: String? = null,
  val assetRefId: String? = null,
  val sceneGroupIds: List<Int> = emptyList(),
  val selectedExploreAsset: SelectedExploreAsset? = null,
  val favorite: Boolean? = null,
  val regeneratePrompt: String? = null,
) {
    // A null id becomes 0, so a missing id cannot be told apart from a real id of 0. Fractions are
    // truncated toward zero and NaN also gives 0.
    fun artifactIdInt(): Int = artifactId?.toInt() ?: 0
    // Sizes above Int.MAX_VALUE (about 2 GiB) clamp to Int.MAX_VALUE rather than wrapping.
    // Fractional bytes are dropped, so 1536.9 becomes 1536.
    fun sizeBytesInt(): Int = sizeBytes?.toInt() ?: 0
}
