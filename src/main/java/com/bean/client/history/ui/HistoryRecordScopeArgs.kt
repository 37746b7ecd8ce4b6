/*
 * Constant key strings: five inputs about record type, customer and business scope, and a RESULT_
 * pair kept apart from them.
 */
package com.bean.client.history.ui

object HistoryRecordScopeArgs {
    const val RECORD_BIZ_TYPE = "history_record_biz_type"
    const val CUSTOMER_ID = "history_customer_id"
    const val ENABLE_BUSINESS_SCOPE = "history_enable_business_scope"
    const val ENRICH_BUSINESS_SCOPE_WITH_CONVERSATION_FIELDS = "history_enrich_business_scope_with_conversation_fields"
    const val ENABLE_CUSTOMER_BIND = "history_enable_customer_bind"

    const val RESULT_BIND_CUSTOMER = "history_bind_customer"
    const val RESULT_RECORD_ID = "history_bind_customer_record_id"
}
