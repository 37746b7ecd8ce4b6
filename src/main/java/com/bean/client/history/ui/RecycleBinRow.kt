/*
 * Models one row of a recycle-bin list as a closed set of two variants that share display strings
 * (title, date, source, chips, status, impact summary) through the base constructor. Recording
 * adds an icon URL and speaker label, while Artifact adds a preview image, a failed flag and a
 * second set of chips.
 */
package com.bean.client.history.ui

/**
 * Being sealed, a when over RecycleBinRow can cover Recording and Artifact without an else branch;
 * the open properties are overridden so each data class's equals, hashCode and copy include them.
 */
sealed class RecycleBinRow(
    open val id: String,
    open val objectType: String,
    open val objectId: String,
    open val title: String,
    open val dateLabel: String,
    open val sourceLabel: String,
    open val primaryChip: String,
    open val secondaryChip: String?,
    open val tertiaryChip: String?,
    open val statusLabel: String,
    open val impactSummary: String?,
) {
    /**
     * Every shared value is passed straight to the base constructor, and the icon URL and speaker
     * label stay outside it.
     */
    data class Recording(
        override val id: String,
        override val objectType: String,
        override val objectId: String,
        override val title: String,
        override val dateLabel: String,
        override val sourceLabel: String,
        val iconUrl: String?,
        override val primaryChip: String,
        override val secondaryChip: String?,
        override val tertiaryChip: String?,
        override val statusLabel: String,
        override val impactSummary: String?,
        val speakerLabel: String?,
    ) : RecycleBinRow(
        id = id,
        objectType = objectType,
        objectId = objectId,
        title = title,
        dateLabel = dateLabel,
        sourceLabel = sourceLabel,
        primaryChip = primaryChip,
        secondaryChip = secondaryChip,
        tertiaryChip = tertiaryChip,
        statusLabel = statusLabel,
        impactSummary = impactSummary,
    )

    /**
     * The bottom chips are separate from the inherited top chips, and each may be null on its own.
     */
    data class Artifact(
        override val id: String,
        override val objectType: String,
        override val objectId: String,
        override val title: String,
        override val dateLabel: String,
        override val sourceLabel: String,
        override val primaryChip: String,
        override val secondaryChip: String?,
        override val tertiaryChip: String?,
        override val statusLabel: String,
        override val impactSummary: String?,
        val previewImageUrl: String?,
        val failed: Boolean,
        val bottomPrimaryChip: String?,
        val bottomSecondaryChip: String?,
        val bottomTertiaryChip: String?,
    ) : RecycleBinRow(
        id = id,
        objectType = objectType,
        objectId = objectId,
        title = title,
        dateLabel = dateLabel,
        sourceLabel = sourceLabel,
        primaryChip = primaryChip,
        secondaryChip = secondaryChip,
        tertiaryChip = tertiaryChip,
        statusLabel = statusLabel,
        impactSummary = impactSummary,
    )
}
