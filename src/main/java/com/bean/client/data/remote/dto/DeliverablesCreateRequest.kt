/*
 * Request for a deliverable built from a record, card type and user prompt; trace and selection
 * ids default to null.
 */
package com.bean.client.data.remote.dto

data class DeliverablesCreateRequest(
    val recordId: String,
    val cardType: String,
    val userPrompt: String,
    val traceId: String? = null,
    val selectedReferenceStyleId: String? = null,
    val selectedPresentationTemplateId: String? = null,
    val selectedInformationDensityId: String? = null,
    val selectedAspectRatioId: String? = null
)
