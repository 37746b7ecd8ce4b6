/*
 * Business type and optional customer id an import is filed under; customer() sets both together.
 */
package com.bean.client.history.ui

data class HistoryImportContext(
    val recordBizType: String = WORK_RECORD,
    val customerId: Long? = null,
) {
    companion object {
        const val WORK_RECORD = "WORK_RECORD"
        const val CUSTOMER = "CUSTOMER"

        fun customer(customerId: Long): HistoryImportContext =
            HistoryImportContext(recordBizType = CUSTOMER, customerId = customerId)
    }
}
