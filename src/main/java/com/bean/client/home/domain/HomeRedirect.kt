/*
 * Holds redirect fields, with a nullable required flag.
 */
package com.bean.client.home.domain

data class HomeRedirect(
    val required: Boolean?,
    val target: String?,
    val reason: String?
) {
    /**
     * A null or false required flag both count as not required.
     */
    val isRequired: Boolean
        get() = required == true
}
