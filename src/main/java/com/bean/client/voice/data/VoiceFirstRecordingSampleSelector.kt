/*
 * Picks the first guide item from a records page, or null if there is none.
 */
package com.bean.client.voice.data

import com.bean.client.data.remote.dto.RecordsPageEntityDto
import com.bean.client.data.remote.dto.RecordsPageItemDto

object VoiceFirstRecordingSampleSelector {
    fun first(entity: RecordsPageEntityDto?): RecordsPageItemDto? {
        return entity?.guides()?.firstOrNull()
    }
}
