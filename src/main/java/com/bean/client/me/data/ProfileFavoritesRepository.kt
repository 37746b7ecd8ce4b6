/*
 * Wraps the favorites endpoints of DeliverablesApiService so that each call returns a Result
 * instead of throwing, since runCatching turns network errors and rejected responses into
 * failures. Every call checks the response in the same way. It fails only when the trimmed code
 * differs from SUCCESS_CODE and the success flag is not true, and then raises the server's message
 * or msg, or else a fixed fallback text. A page response is then mapped by toProfileFavoritePage,
 * which labels filters, maps items and works out hasMore.
 */
package com.bean.client.me.data

import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.FavoriteCancelRequestDto
import com.bean.client.data.remote.dto.FavoriteClearResultDto
import com.bean.client.data.remote.dto.ProfileFavoritePageRequestDto
import javax.inject.Inject
import javax.inject.Singleton
import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.dto.ExploreFilterDto
import com.bean.client.data.remote.dto.ProfileFavoritePageDto

@Singleton
class ProfileFavoritesRepository @Inject constructor(
    private val deliverablesApi: DeliverablesApiService
) {
    suspend fun fetchFavorites(
        pageNum: Int,
        pageSize: Int,
        targetType: String?,
        titleKeyword: String? = null
    ): Result<ProfileFavoritePage> = runCatching {
        // Blank or whitespace-only target type and keyword are sent as null rather than as empty
        // strings.
        val responseDto = deliverablesApi.fetchFavoritePage(
            ProfileFavoritePageRequestDto(
                pageNum = pageNum,
                pageSize = pageSize,
                targetType = targetType.cleanOrNull(),
                titleKeyword = titleKeyword.cleanOrNull()
            )
        )
        // A response counts as successful if either the code matches or the success flag is set.
        if (responseDto.code?.trim() != SUCCESS_CODE && responseDto.success != true) {
            error(responseDto.message.cleanOrNull()
                ?: responseDto.msg.cleanOrNull()
                ?: "收藏列表加载失败")
        }
        responseDto.pageEntity().toProfileFavoritePage()
    }

    suspend fun cancelFavorite(
        targetType: String,
        targetRefId: String
    ): Result<Unit> = runCatching {
        val responseDto = deliverablesApi.cancelFavoriteAccepted(
            FavoriteCancelRequestDto(
                targetType = targetType,
                targetRefId = targetRefId
            )
        )
        if (responseDto.code?.trim() != SUCCESS_CODE && responseDto.success != true) {
            error(responseDto.message.cleanOrNull()
                ?: responseDto.msg.cleanOrNull()
                ?: "移除收藏失败")
        }
        // A response that passes the status check still fails here when accepted() reports false.
        if (!responseDto.accepted()) {
            error("移除收藏失败")
        }
    }

    suspend fun clearFavorites(): Result<FavoriteClearResultDto> = runCatching {
        val responseDto = deliverablesApi.clearFavorites()
        if (responseDto.code?.trim() != SUCCESS_CODE && responseDto.success != true) {
            error(responseDto.message.cleanOrNull()
                ?: responseDto.msg.cleanOrNull()
                ?: "清空收藏失败")
        }
        responseDto.clearResult()
    }

    private companion object {
        const val SUCCESS_CODE = "10000"
    }
}

/**
 * Also accepts a null DTO, which gives a single All filter, no items and hasMore false, because
 * total is then null.
 */
internal fun ProfileFavoritePageDto?.toProfileFavoritePage(): ProfileFavoritePage {
    // Filters that cannot be labelled are dropped; if none remain, the list falls back to
    // ProfileFavoriteFilter.All, so it is never empty.
    val filters = this?.filter?.typeFilters
        ?.mapNotNull { it.toProfileFavoriteFilter() }
        .orEmpty()
        .ifEmpty { listOf(ProfileFavoriteFilter.All) }

    val mappedItems = this?.itemList().orEmpty().map { it.toDomain() }
    val totalCount = this?.total
    // Without the server's flag, the items of the pages before this one count too.
    val loadedCount = ((this?.pageNum ?: 1) - 1) * (this?.pageSize ?: 0) + mappedItems.size
    // The top-level selectedTargetType wins over the one inside filter. For example, pageNum 3,
    // pageSize 20 and 5 items give 45 loaded, so with total 50 and no server flag hasMore is true.
    // A missing pageNum counts as page 1.
    return ProfileFavoritePage(
        filters = filters,
        selectedTargetType = this?.selectedTargetType.cleanOrNull() ?: this?.filter?.selectedTargetType.cleanOrNull(),
        items = mappedItems,
        pageNum = this?.pageNum,
        pageSize = this?.pageSize,
        total = totalCount,
        hasMore = this?.hasMore ?: (totalCount != null && loadedCount < totalCount),
    )
}

private fun ExploreFilterDto.toProfileFavoriteFilter(): ProfileFavoriteFilter? {
    // The label is the first non-blank of title, id, assetType and cardType, and a filter with
    // none of them is dropped.
    val label = title.cleanOrNull() ?: id.cleanOrNull() ?: assetType.cleanOrNull() ?: cardType.cleanOrNull()
        ?: return null
    // The id skips the title, so a titled filter is still keyed by its id or type. The label
    // serves as id only when id, assetType and cardType are all blank.
    val typeId = id.cleanOrNull() ?: assetType.cleanOrNull() ?: cardType.cleanOrNull() ?: label
    return ProfileFavoriteFilter(
        id = typeId,
        title = label,
        cardType = cardType.cleanOrNull(),
        assetType = assetType.cleanOrNull(),
        selected = selected == true,
    )
}

/**
 * Trims the string and turns a blank result, like null, into null.
 */
internal fun String?.cleanOrNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Keeps only the digit characters, so a title with 12 inside its text gives 12. A title without
 * digits gives null, and toIntOrNull also gives null when the digits overflow Int.
 */
internal fun String.decimalCount(): Int? {
    val digits = filter { it.isDigit() }
    return digits.takeIf { it.isNotEmpty() }?.toIntOrNull()
}
