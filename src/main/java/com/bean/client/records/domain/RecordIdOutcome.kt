/*
 * Pairs a record id with whether an active session was reused.
 */
package com.bean.client.records.domain

data class RecordIdOutcome(
    val recordId: String,
    val reusedActiveSession: Boolean
)
