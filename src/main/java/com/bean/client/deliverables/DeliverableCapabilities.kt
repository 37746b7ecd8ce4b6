/*
 * Holds optional capability flags for a deliverable; share defaults to null.
 */
package com.bean.client.deliverables

data class DeliverableCapabilities(
    val share: Boolean? = null,
)
