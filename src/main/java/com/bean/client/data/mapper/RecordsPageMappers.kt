package com.bean.client.data.mapper

import com.bean.client.data.remote.dto.RecordsPageItemDto
import com.bean.client.records.list.RecordListItem

/**
 * Field-by-field copy of a records page item; missing lists become empty, missing flags false.
 */
fun RecordsPageItemDto.toDomain(): RecordListItem =
    RecordListItem(
        recordId = recordId,
        title = title,
        iconUrl = iconUrl,
        phone = phone,
        sourceTerminal = sourceTerminal,
        sourceType = sourceType,
        sessionTypeId = sessionTypeId,
        sessionTypeName = sessionTypeName,
        sessionTypeDescription = sessionTypeDescription,
        recordStatus = recordStatus,
        transcriptStatus = transcriptStatus,
        summaryStatus = summaryStatus,
        displayStatus = displayStatus,
        durationSeconds = durationSeconds,
        speakerCount = speakerCount,
        gmtCreated = gmtCreated,
        completedAt = completedAt,
        hasError = hasError,
        audioUrl = audioUrl,
        highlights = highlights.orEmpty(),
        summaryPreviewText = summaryPreviewText,
        createdAtText = createdAtText,
        participantText = participantText,
        attendeeText = attendeeText,
        attendeeNameList = attendeeNameList.orEmpty(),
        attendeeNamesText = attendeeNamesText,
        durationText = durationText,
        sourceText = sourceText,
        deliverableCountText = deliverableCountText,
        defaultTab = defaultTab,
        tagList = tagList.orEmpty(),
        status = status,
        statusText = statusText,
        conversationStatus = conversationStatus,
        conversationStatusText = conversationStatusText,
        progressVisible = progressVisible,
        progressStartedAt = progressStartedAt,
        progressEstimateSeconds = progressEstimateSeconds,
        reanalyzeVisible = reanalyzeVisible == true,
        loginPromptVisible = loginPromptVisible == true,
        loadingVisible = loadingVisible == true,
        action = action,
        recordBizType = recordBizType,
        customerId = customerId,
        canBindCustomer = canBindCustomer,
    )
