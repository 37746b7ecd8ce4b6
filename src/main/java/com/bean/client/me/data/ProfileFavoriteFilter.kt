/*
 * Holds one favorites filter and its mapping to a favorite request target type. The ALL id,
 * matched after trimming and in any case, gives no target type. Any other id prefers assetType and
 * falls back to the trimmed id, both passed through cleanOrNull.
 */
package com.bean.client.me.data

data class ProfileFavoriteFilter(
    val id: String,
    val title: String,
    val cardType: String?,
    val assetType: String?,
    val selected: Boolean = false,
) {
    val favoriteRequestTargetType: String?
        get() {
            val normalizedId = id.trim()
            if (normalizedId.equals(ALL_ID, ignoreCase = true)) return null
            return assetType.cleanOrNull() ?: normalizedId.cleanOrNull()
        }

    fun matchesTargetType(targetType: String): Boolean {
        // A null target type, as for ALL, never matches.
        return favoriteRequestTargetType?.equals(targetType.trim(), ignoreCase = true) == true
    }

    /**
     * True when ids match in any case, or a non-blank assetType or cardType matches; ids "A" and
     * "B" with the same cardType still match.
     */
    fun matches(other: ProfileFavoriteFilter): Boolean {
        return id.equals(other.id, ignoreCase = true) ||
            (assetType?.isNotBlank() == true &&
                assetType.equals(other.assetType, ignoreCase = true)) ||
            (cardType?.isNotBlank() == true &&
                cardType.equals(other.cardType, ignoreCase = true))
    }

    companion object {
        const val ALL_ID = "ALL"

        /**
         * All starts selected, with a zero count in its title.
         */
        val All = ProfileFavoriteFilter(
            id = ALL_ID,
            title = "全部收藏(0)",
            cardType = null,
            assetType = null,
            selected = true,
        )
    }
}
