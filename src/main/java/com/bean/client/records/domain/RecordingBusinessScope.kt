/*
 * Tags a recording with a business type string and an optional customer id; the companion holds
 * three type constants.
 */
package com.bean.client.records.domain

data class RecordingBusinessScope(
    val recordBizType: String,
    val customerId: Long? = null
) {
    companion object {
        const val CUSTOMER: String = "CUSTOMER"
        const val PENDING_CUSTOMER: String = "PENDING_CUSTOMER"
        const val WORK_RECORD: String = "WORK_RECORD"
    }
}
