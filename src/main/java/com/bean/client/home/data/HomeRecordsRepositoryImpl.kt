package com.bean.client.home.data

import com.bean.client.data.remote.HomeApiService
import com.bean.client.data.remote.HomeLifecycleStageTracker
import com.bean.client.home.domain.HomePageContent
import com.bean.client.home.domain.HomeRecordsRepository
import javax.inject.Inject

class HomeRecordsRepositoryImpl @Inject constructor(
    private val homeApi: HomeApiService
) : HomeRecordsRepository {

    /**
     * Transport errors and business failures both become Result.failure.
     */
    override suspend fun fetchHomeContent(): Result<HomePageContent> = runCatching {
        val resp = homeApi.appHome()
        if (!resp.isBizSuccess()) {
            error(resp.bizMessage("首页加载失败"))
        }
        // A success without a payload yields fallback content, not a failure.
        val content = resp.payload()?.toDomain() ?: HomePageContent.fallback()
        val stage = content.lifecycleState?.stage
        val hasEffectiveRecording = content.lifecycleState?.hasEffectiveRecording
        // Reached only on success, and both values may be null.
        HomeLifecycleStageTracker.update(stage, hasEffectiveRecording)
        content
    }
}
