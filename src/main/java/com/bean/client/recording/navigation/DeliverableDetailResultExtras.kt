/*
 * Result extra keys for deliverable deletion and regeneration submission.
 */
package com.bean.client.recording.navigation

object DeliverableDetailResultExtras {
    const val DELETED: String = "deliverable_deleted"
    const val REGENERATION_SUBMITTED: String = "regeneration_submitted"
}
