/*
 * Gathers the data for the "mine" page into one Gson-decoded object: the user entity, the identity
 * and homepage summaries, a case-experience flag, and entry summaries for favorite, lexicon,
 * voiceprint and recycle bin, plus account-security data. Each section is a separate nullable
 * field, so a response missing any section still parses and leaves that section null.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The favorite and lexicon fields both use MineEntrySummaryDto and accept nine and eleven
 * alternate keys respectively. The voiceprint and recycleBin fields share that type but match only
 * their own property names.
 */
data class MineOverviewDto(
    val user: UserMeEntityDto? = null,
    val identity: MineIdentitySummaryDto? = null,
    val homepage: MineHomepageSummaryDto? = null,
    val caseExperienceCompleted: Boolean? = null,
    @SerializedName(
        value = "favorite",
        alternate = [
            "favorites",
            "collection",
            "collections",
            "myFavorite",
            "myFavorites",
            "favoriteRecords",
            "favorite_records",
            "favoriteDeliverables",
            "favorite_deliverables"
        ]
    )
    val favorite: MineEntrySummaryDto? = null,
    @SerializedName(
        value = "lexicon",
        alternate = [
            "lexicons",
            "personalLexicon",
            "personalLexicons",
            "personal_lexicon",
            "personal_lexicons",
            "vocabulary",
            "vocabularies",
            "hotwordLibrary",
            "hotword_library",
            "wordLibrary",
            "word_library"
        ]
    )
    val lexicon: MineEntrySummaryDto? = null,
    val voiceprint: MineEntrySummaryDto? = null,
    val recycleBin: MineEntrySummaryDto? = null,
    val accountSecurity: MineAccountSecurityDto? = null
)
