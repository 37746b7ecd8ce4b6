/*
 * Holds the init configuration entity, whose only field is an optional h5 section.
 */
package com.bean.client.data.remote.dto

data class AppInitConfigDto(
    val h5: AppInitConfigH5Dto?,
)
