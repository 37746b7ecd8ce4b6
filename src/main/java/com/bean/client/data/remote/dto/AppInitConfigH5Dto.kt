/*
 * Carries a single nullable feedback string inside the h5 configuration section.
 */
package com.bean.client.data.remote.dto

data class AppInitConfigH5Dto(
    val feedback: String?,
)
