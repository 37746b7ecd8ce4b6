/*
 * Implemented by whatever can open a chosen recommended recording template.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeRecommendedRecordingSceneItem

interface HomeRecordingTemplateHost {
    fun openRecordingTemplate(item: HomeRecommendedRecordingSceneItem)
}
