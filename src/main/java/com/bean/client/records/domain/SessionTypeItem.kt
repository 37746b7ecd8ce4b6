/*
 * Immutable value holding an id, type name, type code and description.
 */
package com.bean.client.records.domain

data class SessionTypeItem(
    val id: Int,
    val typeName: String,
    val typeCode: String,
    val description: String,
)
