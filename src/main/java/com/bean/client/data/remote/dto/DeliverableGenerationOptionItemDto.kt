/*
 * One selectable generation option with id, title, description and a default-selected flag.
 */
package com.bean.client.data.remote.dto

data class DeliverableGenerationOptionItemDto(
    val id: String?,
    val title: String?,
    val description: String?,
    val defaultSelected: Boolean?
)
