/*
 * Lists who ended a recording, each with its wire string.
 */
package com.bean.client.records.domain

enum class RealtimeFinishSource(val wireValue: String) {
    USER_STOP("USER_STOP"),
    AUTO_LIMIT("AUTO_LIMIT"),
    RECOVERY_STOP("RECOVERY_STOP"),
    SYSTEM_STOP("SYSTEM_STOP")
}
