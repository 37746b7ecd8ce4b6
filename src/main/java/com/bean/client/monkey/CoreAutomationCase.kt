/*
 * Records one case's name, protocol area, pass flag and detail text for reports.
 */
package com.bean.client.monkey

data class CoreAutomationCase(
    val name: String,
    val protocolArea: String,
    val passed: Boolean,
    val detail: String,
)
