/*
 * Carries a single nullable share flag for a deliverable.
 */
package com.bean.client.data.remote.dto

data class DeliverableCapabilitiesDto(
    val share: Boolean?
)
