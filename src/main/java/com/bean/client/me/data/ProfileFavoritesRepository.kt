package com.bean.client.me.data

import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.FavoriteCancelRequestDto
import com.bean.client.data.remote.dto.FavoriteClearResultDto
import com.bean.client.data.remote.dto.ProfileFavoritePageRequestDto

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfileFavoritesRepository @Inject constructor(
    private val deliverablesApi: DeliverablesApiService
) {
    /**
     * Every failure, including a non-success response, is returned as Result.failure instead of
     * being thrown.
     */
    suspend fun fetchFavorites(
        pageNum: Int,
        pageSize: Int,
        targetType: String?,
        titleKeyword: String? = null
    ): Result<ProfileFavoritePage> = runCatching {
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
            // The server's message wins over msg; the fixed text applies only when cleanOrNull
            // yields null for both.
            error(responseDto.message.cleanOrNull()
                ?: responseDto.msg.cleanOrNull()
                ?: "收藏列表加载失败")
        }
        responseDto.pageEntity().toProfileFavoritePage()
    }

    suspend fun cancelFavorite(
        targetType: String?,
        targetRefId: String?
    ): Result<Unit> = runCatching {
        // targetType and targetRefId are sent as given, not passed through cleanOrNull as in
        // fetchFavorites.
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
        // A success code alone is not enough; the removal must also be reported as accepted.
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
        /**
         * Compared with the trimmed response code, so surrounding whitespace still counts as
         * success.
         */
        const val SUCCESS_CODE = "10000"
    }
}
