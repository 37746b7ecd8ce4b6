/*
 * Maps a session type entity from the remote DTO into the domain item by copying its four fields
 * unchanged.
 */
package com.bean.client.data.mapper

import com.bean.client.data.remote.dto.SessionTypeEntityDto
import com.bean.client.records.domain.SessionTypeItem

fun SessionTypeEntityDto.toDomain(): SessionTypeItem =
    SessionTypeItem(
        id = id,
        typeName = typeName,
        typeCode = typeCode,
        description = description,
    )
